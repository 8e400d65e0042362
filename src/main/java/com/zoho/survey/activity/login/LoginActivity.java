package com.zoho.survey.activity.login;

import com.google.firebase.iid.InstanceIdResult;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import app.logging.CommonParams;
import app.logging.LogUtils;
import app.logging.NetworkChecker;
import app.logging.SnackbarHelper;

import app.onboarding.LoginFragment;
import app.onboarding.OnboardingFragment;

import com.zoho.survey.activity.BaseActivity;

import account.AccountHelper;

import com.google.android.gms.tasks.OnSuccessListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.customview.view.CustomTextView;

import java.util.HashMap;
import java.util.Locale;

public class LoginActivity extends BaseActivity {
	public ConstraintLayout rootLayout;
	public View signInButton;
	public AppCompatImageView logoView;
	public CustomTextView messageView;
	public FrameLayout fragmentContainer;
	public Locale locale;
	public TokenReceiver tokenReceiver;
	/**
	 * This guards unregistering in onDestroy. It is set only when a receiver was actually
	 * registered.
	 */
	public boolean receiverRegistered = false;
	public OnboardingFragment onboardingFragment = new OnboardingFragment();
	public LoginFragment loginFragment = new LoginFragment();
	public View.OnClickListener recreateListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				restartActivity();
			}
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Saves the given [Locale] for later use in [onConfigurationChanged].
	 */
	@Override
	public void setLocale(Locale locale) {
		// Only stored here. onConfigurationChanged applies it when non-null.
		this.locale = locale;
	}

	/**
	 * Applies a locale chosen by LocaleManager; the same as setLocale.
	 */
	public void onLocaleChanged(Locale locale) {
		setLocale(locale);
	}

	/**
	 * The retry button of LoginFragment: recreates the activity, as the offline retry does.
	 */
	public void onSignInClicked() {
		restartActivity();
	}

	/**
	 * An IAM error other than a network error: moves on to the tour (OnboardingFragment).
	 */
	public void moveToTourFragment() {
		showOnboardingFragment();
	}

	/**
	 * A network error during the login flow: shows the offline snackbar.
	 */
	public void onNetworkError() {
		showOfflineSnackbar();
	}

	/**
	 * Logs a device identifier (Android ID) to analytics. Only logs when the READ_PHONE_STATE
	 * permission is granted.
	 */
	public void logDeviceEntry() {
		try {
			// Without READ_PHONE_STATE the entry event is not logged at all.
			if (checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				HashMap<String, String> eventAttributes = new HashMap<>();
				String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				eventAttributes.put("deviceId", deviceId);
				CommonParams.addUserAndDeviceParams("Enter Login Activity", "Login", eventAttributes);
			}
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Registers a [TokenReceiver] for the `firebaseTokenReceiveAction` broadcast when the
	 * Firebase instance ID result has no token yet.
	 */
	public void registerTokenReceiver() {
		try {
			// The callback runs later. A receiver is registered only when no token exists yet; if
			// one already exists, nothing is registered.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult tokenResult) {
					if (tokenResult.getToken() == null) {
						tokenReceiver = new TokenReceiver();
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("firebaseTokenReceiveAction");
						receiverRegistered = true;
						registerReceiver(tokenReceiver, intentFilter);
					}
				}
			});
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Displays the signed-in or signed-out fragment, replacing the container's content only
	 * when neither fragment has been added yet.
	 */
	public void showAuthFragment() {
		try {
			boolean isLoggedIn = AccountHelper.isSignedIn(ZSurveyDelegate.getAppContext());
			// Fields are fresh per activity instance, so after recreate() both fragments are
			// unattached and the target replaces the container content.
			boolean shouldReplace = !onboardingFragment.isAdded() && !loginFragment.isAdded();
			// Signed-in users get loginFragment; everyone else gets onboardingFragment. Neither choice
			// goes on the back stack.
			Fragment targetFragment = isLoggedIn ? loginFragment : onboardingFragment;
			replaceFragment(shouldReplace, targetFragment, false);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Renders the offline UI: shows the logo, sign-in button, and the offline message,
	 * while hiding the fragment container, then calls [showOfflineSnackbar].
	 */
	public void showOfflineState() {
		try {
			logoView.setVisibility(View.VISIBLE);
			signInButton.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(getString(StringIds.offline_message));
			// The container stays hidden while offline. showContent or replaceFragment makes it
			// visible again.
			fragmentContainer.setVisibility(View.GONE);
			showOfflineSnackbar();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Bootstrap: logs the device entry event and registers this activity on [ZSurveyDelegate].
	 */
	public void initSdk() {
		try {
			logDeviceEntry();
			ZSurveyDelegate.getInstance().setCurrentActivity(this);
		}
		catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * Locates all views from the layout: root container, sign-in button, logo, message text,
	 * and fragment container. Attaches click listeners for retry on offline state.
	 */
	public void findViews() {
		try {
			rootLayout = findViewById(ViewIds.login_root);
			signInButton = findViewById(ViewIds.sign_in_button);
			signInButton.setVisibility(View.GONE);
			// Both the button and the logo recreate the activity, which reruns the network check
			// in onCreate.
			signInButton.setOnClickListener(recreateListener);
			logoView = findViewById(ViewIds.logo);
			logoView.setVisibility(View.GONE);
			logoView.setOnClickListener(recreateListener);
			messageView = findViewById(ViewIds.message_text);
			fragmentContainer = findViewById(ViewIds.fragment_container);
			fragmentContainer.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Swaps the current fragment inside the container with [fragment]. When [isReplacing] is
	 * `true`, the fragment replaces the existing one; when `false`, it is added alongside.
	 * Optionally adds the transaction to the back stack.
	 *
	 * @param isReplacing `true` to replace the current fragment, `false` to add
	 * @param fragment the new fragment to display
	 * @param addToBackStack whether to add the transaction to the back stack
	 */
	public void replaceFragment(boolean isReplacing, Fragment fragment, boolean addToBackStack) {
		try {
			// The container is made visible first so the fragment shows even after
			// showOfflineState hid it.
			fragmentContainer.setVisibility(View.VISIBLE);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (isReplacing) {
				transaction.replace(ViewIds.fragment_container, fragment);
			}
			else {
				transaction.add(ViewIds.fragment_container, fragment);
			}
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Shows a fresh [OnboardingFragment] and adds the transaction to the back stack.
	 */
	public void showOnboardingFragment() {
		try {
			// Whether loginFragment is attached decides the first argument. A new
			// OnboardingFragment is built on every call.
			boolean shouldRecreate = loginFragment.isAdded();
			replaceFragment(shouldRecreate, new OnboardingFragment(), true);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Recreates this activity. Called when the user taps the sign-in button or retry while offline.
	 */
	public void restartActivity() {
		try {
			recreate();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Switches back to the content view: hides the logo, sign-in button, and offline message,
	 * and shows the fragment container.
	 */
	public void showContent() {
		try {
			logoView.setVisibility(View.GONE);
			signInButton.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			fragmentContainer.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Passes the root layout to [SnackbarHelper.showDefaultSnackbar].
	 */
	public void showOfflineSnackbar() {
		try {
			SnackbarHelper.showDefaultSnackbar(this,rootLayout);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Closes the activity.
	 */
	@Override
	public void onBackPressed() {
		try {
			// This finishes directly, so back-stack entries added by showOnboardingFragment are never
			// popped by Back.
			finish();
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Re-applies the desired locale when the system configuration changes (e.g., language switch).
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// With no saved locale nothing changes. Locale.setDefault affects the whole process,
			// not just this activity.
			if (locale != null) {
				Configuration config = getBaseContext().getResources().getConfiguration();
				Locale.setDefault(locale);
				config.locale = locale;
			}
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
		// This sits outside the try, so super always runs even if applying the locale fails.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_login);
		try {
			initSdk();
			findViews();
			// The network is checked once here. When offline, the token receiver is never
			// registered and only the retry UI is shown.
			boolean isNetworkAvailable = NetworkChecker.isNetworkAvailable(this);
			if (isNetworkAvailable) {
				registerTokenReceiver();
				showAuthFragment();
			}
			else {
				showOfflineState();
			}
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is removed only if it was registered. Without the flag check,
		// unregisterReceiver would throw for a receiver that was never registered.
		super.onDestroy();
		try {
			if (receiverRegistered && tokenReceiver != null) {
				unregisterReceiver(tokenReceiver);
			}
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// When online, this only restores visibility and adds no fragment itself.
			boolean isNetworkAvailable = NetworkChecker.isNetworkAvailable(this);
			if (isNetworkAvailable) {
				showContent();
			}
			// While ZSurveyDelegate.flagPrimary is set, a new LoginFragment replaces the container's
			// fragment on every resume, off the back stack.
			if (ZSurveyDelegate.flagPrimary) {
                replaceFragment(true, new LoginFragment(), false);
			}
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Broadcast receiver that listens for `firebaseTokenReceiveAction`. When the Firebase token
	 * arrives, starts the sign-in flow on [loginFragment] if it is attached.
	 */
	public class TokenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A token broadcast arriving while loginFragment is detached is ignored.
				if (loginFragment.isAdded()) {
					loginFragment.startLoginFlow();
				}
			}
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}
}
