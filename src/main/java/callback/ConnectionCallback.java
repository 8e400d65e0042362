package callback;

/**
 * Told by app.logging.ConnectionChecker that the app may go on and reach the server.
 */
public interface ConnectionCallback {
    void onConnected();
}
