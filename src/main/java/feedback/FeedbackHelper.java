package feedback;

import android.app.Activity;

import app.logging.ViewUtils;
import res.StringIds;

/**
 * Opens the feedback channel of the app: a mail to the support address.
 */
public final class FeedbackHelper {

    public static final FeedbackHelper INSTANCE = new FeedbackHelper();

    private FeedbackHelper() {
    }

    public final void openFeedback(Activity activity) {
        ViewUtils.sendEmail(activity, activity.getString(StringIds.feedbackEmail));
    }
}
