package session;

import android.app.Activity;
import android.app.AlertDialog;

import app.logging.LogUtils;
import app.logging.NetworkChecker;
import res.StringIds;

/**
 * Logout from a screen's menu: asks for confirmation when online (offline, says so and keeps the
 * user signed in), then ends the session through helpers.SessionHelper.
 */
public class SessionHelper {
    public static SessionHelper sessionManager = new SessionHelper();

    public void logout(Activity activity) {
        try {
            if (NetworkChecker.isConnected(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(StringIds.logout)
                        .setMessage(StringIds.are_you_sure_logout)
                        .setPositiveButton(StringIds.alert_yes, (dialog, which) -> {
                            logout();
                            dialog.dismiss();
                        })
                        .setNegativeButton(StringIds.alert_no, null)
                        .show();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(StringIds.no_network)
                        .setMessage(StringIds.please_try_again)
                        .setPositiveButton(StringIds.alert_ok, null)
                        .show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /** Logs out at once, without asking. */
    public void logout() {
        helpers.SessionHelper.logout();
    }
}
