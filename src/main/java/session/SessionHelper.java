package session;

import android.app.Activity;

/**
 * Logout from a screen's menu, through helpers.SessionHelper: asks for confirmation when online
 * (offline, says so and keeps the user signed in), then ends the session.
 */
public class SessionHelper {
    public static SessionHelper sessionManager = new SessionHelper();

    public void logout(Activity activity) {
        helpers.SessionHelper.INSTANCE.logout(activity);
    }

    /** Logs out at once, without asking. */
    public void logout() {
        helpers.SessionHelper.INSTANCE.logOutAndRemoveUser();
    }
}
