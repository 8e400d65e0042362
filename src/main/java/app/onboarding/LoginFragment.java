/*
 * Runs sign-in automatically once the view is created, unless the "action" argument is "signUp".
 * The flow is a network check, then a Firebase instance ID request, then the IAM SDK check. After
 * that it either applies the signed-in user's region and checks the session, or presents the
 * account chooser with tokenCallback. onCreate must have set loginActivity and userSession, and
 * onCreateView must have bound the views, before any later step uses them. Every method catches
 * and logs its own exceptions, so a failing step ends that step silently instead of crashing the
 * screen.
 */
package app.onboarding;

import com.google.firebase.iid.InstanceIdResult;

import res.ViewIds;
import res.LayoutIds;

import app.logging.CommonParams;
import app.logging.LocaleManager;
import app.logging.LogUtils;
import app.logging.NetworkChecker;
import app.logging.PreferenceStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.accounts.zohoaccounts.IAMTokenCallback;
import com.zoho.accounts.zohoaccounts.UserData;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.LoginActivity;
import com.zoho.survey.customview.view.CustomTextView;

import java.util.HashMap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Login screen fragment that drives IAM authentication.
 * Shows a retry state on network errors and applies the user's region after sign-in.
 */
public class LoginFragment extends Fragment {
    public View rootView;
    public CustomTextView infoText;
    public View signInButton;
    public Group buttonGroup;
    public ProgressBar progressBar;
    /**
     * Set in onCreate by casting the context, so the host must be a LoginActivity; otherwise the
     * cast failure is logged and this stays null.
     */
    public LoginActivity loginActivity;
    public LocaleManager userSession;
    /**
     * Read from the fragment arguments; the value "signUp" suppresses the automatic login flow in
     * onViewCreated.
     */
    public String action;

    /**
     * Passed to presentAccountChooser, so it receives the outcome of the chooser shown in
     * checkSignInState.
     */
    public IAMTokenCallback tokenCallback = new IAMTokenCallback() {
        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            try {
                // The outcome code is logged under "IamError"/"IamGroup" before the session work
                // starts.
                HashMap<String, String> IamParams = CommonParams.resetParams();
                IamParams.put("IamErrorCode", "LOGGED_IN");
                CommonParams.addUserAndDeviceParams("IamError", "IamGroup", IamParams);
                onSignInSuccess();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes iamErrorCode) {
            try {
                // Network failures are matched by description, ignoring case, and leave the user
                // on the retry state instead of leaving the screen.
                if (iamErrorCode.getDescription().equalsIgnoreCase(IAMErrorCodes.NETWORK_ERROR.getDescription())) {
                    showNetworkError();
                } else {
                    // Every other failure is logged with its description and sends the activity to
                    // the tour.
                    HashMap<String, String> IamParams = CommonParams.resetParams();
                    IamParams.put("IamErrorCode", iamErrorCode.getDescription());
                    CommonParams.addUserAndDeviceParams("IamError", "IamGroup", IamParams);
                    loginActivity.moveToTourFragment();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onTokenFetchInitiated() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Cast that fixes the host type.
            loginActivity = (LoginActivity) getContext();
            userSession = new LocaleManager(loginActivity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(LayoutIds.fragment_login, container, false);
            signInButton = rootView.findViewById(ViewIds.sign_in_button);
            buttonGroup = rootView.findViewById(ViewIds.button_group);
            progressBar = rootView.findViewById(ViewIds.login_progress_bar);
            // The progress bar shows while the automatic flow runs; showNetworkError later swaps
            // it for the button group.
            progressBar.setVisibility(View.VISIBLE);
            infoText = rootView.findViewById(ViewIds.info_text);
            infoText.setVisibility(View.GONE);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginActivity.onSignInClicked();
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Missing arguments leave action null, which onViewCreated treats as a normal
                // login.
                action = bundle.getString("action");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (action == null || !action.equals("signUp")) {
                startLoginFlow();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void checkExistingSession() {
        try {
            IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(getContext());
            // A new session is recorded through onSignInSuccess when there is no delegate instance
            // or the stored zuid differs, ignoring case, from the SDK's current user. For the same
            // user, only checkConnection runs.
            if (ZSurveyDelegate.getInstance() == null || !ZSurveyDelegate.currentZuid.equalsIgnoreCase(iamOAuth2SDK.getCurrentUser().getZuid())) {
                onSignInSuccess();
            } else {
                userSession.checkConnection();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void fetchFirebaseToken() {
        try {
            // The token value is only logged; both branches continue to authenticateWithZoho, so
            // login never waits on a usable token.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<Object>() {
                public void handleToken(InstanceIdResult instanceIdResult) {
                    if (instanceIdResult.getToken() != null) {
                        authenticateWithZoho();
                    } else {
                        CommonParams.addUserParams("Firebase Token Null", "Login");
                        authenticateWithZoho();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleToken((InstanceIdResult) result);
                }
            });
            // A failed instance ID request is logged and login still proceeds.
            FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        LogUtils.logException(e);
                        authenticateWithZoho();
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Continues with the sign-in check once the IAM SDK is available, otherwise closes the activity.
     */
    public void authenticateWithZoho() {
        try {
            CommonParams.addUserParams("Firebase Token Not Null", "Login");
            IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(getContext());
            // Without an SDK instance, login cannot continue, so the activity is closed.
            if (iamOAuth2SDK != null) {
                checkSignInState();
            } else {
                CommonParams.addUserParams("SDK Null", "Login");
                loginActivity.finish();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * If the user is signed in, applies their region and checks the session; otherwise shows the account chooser.
     */
    public void checkSignInState() {
        try {
            IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(ZSurveyDelegate.getAppContext());
            if (iamOAuth2SDK.isUserSignedIn()) {
                // The region is applied before the session check so that checkConnection runs with
                // the user's location already set.
                userSession.applyRegion(iamOAuth2SDK.getCurrentUser().getLocation());
                CommonParams.addUserParams("User Signed In", "Login");
                checkExistingSession();
            } else {
                CommonParams.addUserParams("User Not Signed In", "Login");
                // The options are passed as strings to the SDK's account chooser, whose result
                // arrives in tokenCallback.
                HashMap<String, String> options = new HashMap<>();
                options.put("hide_signup", "false");
                options.put("logout", "true");
                iamOAuth2SDK.presentAccountChooser(loginActivity, tokenCallback, options);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void startLoginFlow() {
        try {
            // When offline, nothing is requested from Firebase or the SDK; the retry state is
            // shown directly.
            if (NetworkChecker.isNetworkAvailable(getContext())) {
                CommonParams.addUserParams("Login Method Enter", "Login");
                fetchFirebaseToken();
            } else {
                showNetworkError();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showNetworkError() {
        try {
            // Reveals the buttons so the user can retry through the sign-in button, whose clicks
            // go to the activity.
            buttonGroup.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            loginActivity.onNetworkError();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    public void onSignInSuccess() {
        try {
            IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(getContext());
            UserData userData = iamOAuth2SDK.getCurrentUser();
            // The zuid is kept in the static field and in preferences, which is what
            // checkExistingSession compares against on later runs.
            ZSurveyDelegate.currentZuid = userData.getZuid();
            PreferenceStore.setUserId(ZSurveyDelegate.currentZuid);
            userSession.applyRegion(userData.getLocation());
            userSession.checkConnection();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
