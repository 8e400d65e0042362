package app.survey.network;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback interface for survey API requests.
 */
public interface SurveyRequestCallbacks {

    /**
     * Every callback takes the tag of the request it reports on.
     */
    default void onLoadStarted(String tag) {
        DefaultRequestCallbacks.notifyLoadStarted(this, tag);
    }

    default void onLoadFinished(String tag) {
        DefaultRequestCallbacks.notifyLoadFinished(this, tag);
    }

    void onDataReceived(String tag, Object data);

    default void onRetry(String tag) {
        DefaultRequestCallbacks.notifyRetry(this, tag);
    }

    default void onError(String tag) {
        DefaultRequestCallbacks.notifyError(this, tag);
    }

    default void onCancelled(String tag) {
        DefaultRequestCallbacks.notifyCancelled(this, tag);
    }

    void onComplete(String tag);

    void onResultChanged(String tag, boolean isEnabled, String message);

    /**
     * Default implementations of the callbacks; they only validate the request tag.
     */
    abstract class DefaultRequestCallbacks {

        /**
         * These defaults do nothing beyond rejecting a null tag. The callbacks argument is never
         * used. No defaults exist for onDataReceived, onComplete or onResultChanged.
         */
        public static void notifyLoadStarted(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyLoadFinished(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyCancelled(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyRetry(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyError(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

    }
}
