/*
 * Declares the listener that survey API requests report their lifecycle to, with one method per
 * outcome, each given the request's tag. Five of the eight methods have defaults that forward to
 * static helpers in the nested DefaultRequestCallbacks. An implementer can leave those out and get
 * only a null check on the tag.
 */
package app.survey.network;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback interface for survey API requests.
 */
public interface SurveyRequestCallbacks {

    default void onNoNetworkFound(String tag) {
        DefaultRequestCallbacks.notifyNoNetworkFound(this, tag);
    }

    default void onApiCallTerminated(String tag) {
        DefaultRequestCallbacks.notifyApiCallTerminated(this, tag);
    }

    /**
     * data is typed Object, so a receiver must cast it to use it.
     */
    void onApiCallSuccess(String tag, Object data);

    default void onPermissionDenied(String tag) {
        DefaultRequestCallbacks.notifyPermissionDenied(this, tag);
    }

    default void onApiCallInitiated(String tag) {
        DefaultRequestCallbacks.notifyApiCallInitiated(this, tag);
    }

    default void onFeatureRestricted(String tag) {
        DefaultRequestCallbacks.notifyFeatureRestricted(this, tag);
    }

    void onShowOfflineData(String tag);

    /**
     * A failure arrives as a flag plus a message string rather than as the Volley error itself.
     */
    void onApiCallFailure(String tag, boolean isUnknownError, String message);

    /**
     * Default implementations of the callbacks; they only validate the request tag.
     */
    abstract class DefaultRequestCallbacks {

        /**
         * These defaults do nothing beyond rejecting a null tag. The callbacks argument is never
         * used. No defaults exist for onApiCallSuccess, onShowOfflineData or onApiCallFailure.
         */
        public static void notifyNoNetworkFound(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyApiCallTerminated(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyFeatureRestricted(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyPermissionDenied(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

        public static void notifyApiCallInitiated(SurveyRequestCallbacks callbacks, String requestTag) {
            Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        }

    }
}
