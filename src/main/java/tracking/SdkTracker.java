package tracking;

import android.app.Activity;
import android.util.Log;

/**
 * Screen tracking for usage analytics: records which screen is in front while tracking is enabled.
 * The analytics SDK itself is not part of the build, so screens are only written to logcat.
 */
public abstract class SdkTracker {
    private static final String TAG = "SdkTracker";
    public static boolean enabled = false;
    public static String currentScreen = null;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void trackScreen(Activity activity) {
        if (enabled && activity != null) {
            currentScreen = activity.getClass().getSimpleName();
            Log.d(TAG, "screen " + currentScreen);
        }
    }

    public static void attach(Activity activity) {
        trackScreen(activity);
    }

    public static void track(Activity activity) {
        trackScreen(activity);
    }
}
