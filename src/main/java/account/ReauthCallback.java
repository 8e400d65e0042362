package account;

/**
 * Progress of a sign-in screen started through AccountHelper.loginWithIam: it starts again
 * (onIamRetry), the user cancels or dismisses it, or an old session was ended on the way
 * (showSessionNotice).
 */
public interface ReauthCallback {
    void onIamRetry();

    void onIamCancelled();

    void onIamDismissed();

    void showSessionNotice();
}
