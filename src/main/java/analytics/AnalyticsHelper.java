package analytics;

/**
 * Holds the analytics key the application starts with. The analytics SDK itself is not part of the
 * build, so events stay on the device (app.logging.CommonParams builds their parameters).
 */
public abstract class AnalyticsHelper {
    public static int keyRes;
    public static boolean initialized = false;

    public static void init(int keyRes) {
        AnalyticsHelper.keyRes = keyRes;
        initialized = true;
    }
}
