package listener;

/**
 * Answer of a confirm dialog: whether the user chose the positive action, and the tag the dialog
 * was opened with (for example "surveyClosed" or "noPassword").
 */
public interface ActionResultListener {
    void onActionResult(boolean isYes, String actionTag);
}
