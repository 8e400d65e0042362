package helpers;

import android.content.Intent;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.TourActivity;
import com.zoho.survey.authentication.IamLogoutListener;
import com.zoho.survey.authentication.IamManagerKt;
import com.zoho.survey.util.custom.PreferenceManager;

import app.analytics.EncryptionHelper;
import app.analytics.LogCleaner;
import app.logging.LogUtils;
import app.logging.ToastHelper;
import res.StringIds;

/**
 * Ends the signed-in session (AuthenticationUtils' logOutAndRemoveUser and clearDataAndLogout in
 * the other family): the sign-in SDK forgets the account, the payload encryption, the signed-in
 * user's survey logs and the cached user and survey data go (offline data stays), and the tour
 * opens as a new task.
 */
public abstract class SessionHelper {

    public static void logout() {
        try {
            IamManagerKt.logOutAndRemoveUser(ZSurveyDelegate.getAppContext(), new IamLogoutListener() {
                @Override
                public void onLogOutSuccess() {
                    // Encryption is switched off and the user's survey logs go before the
                    // preferences, so nothing from this user survives the logout.
                    EncryptionHelper.setEncryptedPortal(false);
                    EncryptionHelper.reset();
                    LogCleaner.clearAuthenticatedLogs(ZSurveyDelegate.getInstance());
                    clearDataAndLogout();
                }

                // On failure nothing is cleared and the user stays signed in.
                @Override
                public void onLogOutFailed() {
                    ToastHelper.showToast(StringIds.please_try_again);
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void clearDataAndLogout() {
        try {
            PreferenceManager.clearPrefExceptOfflineData();
            ZSurveyDelegate.getInstance().resetSession();
            Intent intent = new Intent(ZSurveyDelegate.getInstance(), TourActivity.class);
            // Marks this launch of TourActivity as coming from a logout.
            intent.putExtra("action", "logOut");
            // CLEAR_TASK drops the back stack, so Back cannot return to signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ZSurveyDelegate.getInstance().startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
