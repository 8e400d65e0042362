package app.logging;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of a screen (com.zoho.survey.util.common.UIUtils' changeStatusBarColor in
 * the other family).
 */
public abstract class ScreenTracker {

    /** Status bar in the given colour resource. */
    public static void trackScreen(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    /** Status bar in the theme's colorPrimaryDark. */
    public static void trackScreen(Activity activity) {
        try {
            TypedValue value = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) {
                applyColor(activity, value.resourceId != 0 ? ContextCompat.getColor(activity, value.resourceId) : value.data);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        try {
            applyColor(activity, ContextCompat.getColor(activity, colorRes));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private static void applyColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
