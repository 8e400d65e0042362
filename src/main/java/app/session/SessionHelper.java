package app.session;

/**
 * Ends the signed-in session when the server no longer accepts it.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    /**
     * Clears the user's data and signs out (the app then lands on the tour screen).
     */
    public static void clearSession() {
        session.SessionHelper.sessionManager.logout();
    }
}
