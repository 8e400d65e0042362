/*
 * Fragment that shows a loading screen and drives sign-in for its LoginActivity. Once the view
 * exists, unless it was opened with action "signUp", it checks connectivity, waits for a Firebase
 * instance-id result (success and failure both continue), then asks the accounts SDK whether a
 * user is signed in. A signed-in user whose zuid equals the stored ZSurveyDelegate.userId goes
 * straight to the version check; otherwise the zuid is saved first. A signed-out user gets the
 * account chooser, whose callback saves the user and proceeds, shows the retry view on a network
 * error, or moves the activity to its tour fragment, with analytics events recorded along each
 * branch.
 */
package com.zoho.survey.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.accounts.zohoaccounts.IAMTokenCallback;
import com.zoho.accounts.zohoaccounts.UserData;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.LoginActivity;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.JAnalyticsUtil;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.LoginUtils;
import com.zoho.survey.util.common.NetworkUtils;
import com.zoho.survey.util.common.PrefDataUtils;

import java.util.HashMap;

public class LoginFragment extends Fragment {

    /**
     * Read from the fragment arguments in onCreateView; the value "signUp" stops the automatic
     * login in onViewCreated.
     */
    String action;
    LoginActivity loginActivity;
    View loginLayout;
    Group retryGroup;
    View retryView;
    ProgressBar progressBarLoading;
    CustomTextView msgTextView;

    LoginUtils loginUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Assumes the host is a LoginActivity; any other host makes the cast throw, which is
            // logged and leaves loginActivity null.
            loginActivity = (LoginActivity) getContext();

            loginUtils = new LoginUtils(loginActivity);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            loginLayout = inflater.inflate(R.layout.login_iam, container, false);

            retryView = loginLayout.findViewById(R.id.refreshBg);
            retryGroup = loginLayout.findViewById(R.id.refreshGroup);
            progressBarLoading = loginLayout.findViewById(R.id.progressBarLoading);
            // Loading is shown from the start and hidden only by showNetworkErrorLayout.
            progressBarLoading.setVisibility(View.VISIBLE);
            msgTextView = loginLayout.findViewById(R.id.msg_textview);
            msgTextView.setVisibility(View.GONE);

            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying is left to the activity; this fragment only forwards the click.
                    loginActivity.retry();
                }
            });

            // Arguments are read here because onViewCreated, which runs after this method, decides
            // on login from action.
            Bundle extraData = getArguments();
            if (extraData != null) {
                action = extraData.getString("action");
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return loginLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The null check is needed because action stays null when no arguments or no "action"
            // key were supplied; for "signUp" the loading screen just stays up.
            if (action != null && action.equals("signUp")) {
                //doNothing
            } else {
                loginUser();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Callback handed to presentAccountChooser; only one of the completion or failure methods
     * drives the next step.
     */
    IAMTokenCallback fetchTokenForLogin = new IAMTokenCallback() {
        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            try {
                HashMap<String, String> jAnalytics = JAnalyticsUtil.getJAnalyticsMap();
                // A successful login is logged under the same IamError event, with LOGGED_IN as
                // its code.
                jAnalytics.put("IamErrorCode", "LOGGED_IN");
                JAnalyticsUtil.trackEvent("IamError", "IamGroup", jAnalytics);
                saveUserIdAndProceed();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
            try {
                // Error codes are compared by description, case-insensitively; a network error
                // shows the retry view and is not sent to analytics, while any other error is
                // tracked and sends the user to the tour.
                if (iamErrorCodes.getDescription().equalsIgnoreCase(IAMErrorCodes.NETWORK_ERROR.getDescription())) {
                    showNetworkErrorLayout();
                } else {
                    HashMap<String, String> jAnalytics = JAnalyticsUtil.getJAnalyticsMap();
                    jAnalytics.put("IamErrorCode", iamErrorCodes.getDescription());
                    JAnalyticsUtil.trackEvent("IamError", "IamGroup", jAnalytics);
                    loginActivity.moveToTourFragment();
                }
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }

        @Override
        public void onTokenFetchInitiated() {
            //Nothing to do
        }
    };

    void checkUserSignedIn() {
        try {
            IAMOAuth2SDK iamoAuth2SDK = IAMOAuth2SDK.getInstance(ZSurveyDelegate.getContext());
            if (iamoAuth2SDK.isUserSignedIn()) {
                // The location is applied before checkAndSaveUserId, which applies it again if it
                // ends up calling saveUserIdAndProceed.
                loginUtils.setPrefixAndChangeUrl(iamoAuth2SDK.getCurrentUser().getLocation());
                JAnalyticsUtil.trackEvent("User Signed In", "Login");
                checkAndSaveUserId();
            } else {
                JAnalyticsUtil.trackEvent("User Not Signed In", "Login");
                HashMap<String, String> optionalParams = new HashMap<>();
                optionalParams.put("hide_signup", "false");
                optionalParams.put("logout", "true");

                // The chooser's outcome arrives asynchronously through fetchTokenForLogin.
                iamoAuth2SDK.presentAccountChooser(loginActivity, fetchTokenForLogin, optionalParams);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void checkAndSaveUserId() {
        try {
            IAMOAuth2SDK iam = IAMOAuth2SDK.getInstance(getContext());
            // Saves and proceeds when the delegate instance is missing or the stored id differs
            // from the SDK's current zuid (case-insensitive): stored 111 with current 222 saves
            // 222 first, while stored 111 with current 111 goes straight to the version check.
            if (ZSurveyDelegate.getInstance() == null || !ZSurveyDelegate.userId.equalsIgnoreCase(iam.getCurrentUser().getZuid())) {
                saveUserIdAndProceed();
            } else {
                loginUtils.checkVersionForLoggedUser();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void loginUser() {
        try {
            // When offline, the Firebase and account steps are skipped and the retry view is
            // shown.
            if (NetworkUtils.haveNetworkConnection(getContext())) {
                JAnalyticsUtil.trackEvent("Login Method Enter", "Login");
                checkFirebaseInstanceToken();
            } else {
                showNetworkErrorLayout();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void saveUserIdAndProceed() {
        try {
            UserData userData = IAMOAuth2SDK.getInstance(getContext()).getCurrentUser();
            // Sets the in-memory id and persists it, so later launches can compare against it in
            // checkAndSaveUserId.
            ZSurveyDelegate.userId = userData.getZuid();
            PrefDataUtils.saveUserId(ZSurveyDelegate.userId);
            // The location prefix is set before the version check, which runs for the signed-in
            // user.
            loginUtils.setPrefixAndChangeUrl(userData.getLocation());
            loginUtils.checkVersionForLoggedUser();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void checkIAMInstanceToken() {
        try {
            JAnalyticsUtil.trackEvent("Firebase Token Not Null", "Login");
            // A null SDK instance ends login by finishing the activity.
            if (IAMOAuth2SDK.getInstance(getContext()) != null) {
                checkUserSignedIn();
            } else {
                JAnalyticsUtil.trackEvent("SDK Null", "Login");
                loginActivity.finish();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    void checkFirebaseInstanceToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Both branches continue the same way; a null token only adds an analytics
                    // event.
                    if (instanceIdResult.getToken() != null) {
                        checkIAMInstanceToken();
                    } else {
                        JAnalyticsUtil.trackEvent("Firebase Token Null", "Login");
                        checkIAMInstanceToken();
                    }
                }
            });

            // A Firebase failure is logged and login still continues, so sign-in does not depend
            // on getting an instance id.
            FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        LoggerUtil.logException(e);
                        checkIAMInstanceToken();
                    } catch (Exception ex) {
                        LoggerUtil.logException(ex);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }



    /**
     * Reached from loginUser when offline and from the chooser callback on a network error;
     * INVISIBLE keeps the progress bar's layout space while showing the retry group.
     */
    public void showNetworkErrorLayout() {
        try {
            retryGroup.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.INVISIBLE);
            loginActivity.showSnackBar();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
