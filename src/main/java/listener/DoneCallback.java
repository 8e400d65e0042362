package listener;

/**
 * A callback with no arguments, run when a watched event has happened.
 */
public interface DoneCallback {
    void onDone();
}
