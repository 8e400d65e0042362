package app.auth;

/**
 * Outcome of ContextHelper.reauthenticate: the stale session was removed, or removing it failed.
 */
public interface ReauthCallback {
    void onSessionExpired();

    void onReauthFailed();
}
