package config;

import com.zoho.survey.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-build lists of the screens (tour pictures, drawer rows) and the current region; the app's
 * form of com.zoho.survey.constants.SurveyConstants' ONBOARD_IMAGES_LIST and NAV_DRAWER_ICONS.
 */
public abstract class RegionHelper {

    /** One picture per tour page, in page order. */
    public static final List<Integer> tourImages = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_onboard_0, R.drawable.ic_onboard_1, R.drawable.ic_onboard_2, R.drawable.ic_onboard_3)
    );

    /** TourActivity's name for tourImages. */
    public static final List<Integer> tourDrawables = tourImages;

    /** One icon per navigation-drawer row; the last row is logout. */
    public static final List<Integer> drawerIcons = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_portal_inactive, R.drawable.nav_share_selector, R.drawable.ic_analytics_settings_selector, R.drawable.nav_help_selector, R.drawable.nav_privacy_selector, R.drawable.nav_logout_selector)
    );

    /** The drawer rows, one per icon. */
    public static final List<Integer> menuItems = drawerIcons;

    /** Whether usage events are tracked; always on, as SurveyConstants.isTrackingEnabled. */
    public static boolean isEnabled() {
        return true;
    }

    /** The region index ApiConfig currently points at. */
    public static int getCurrentRegion() {
        return ApiConfig.region;
    }
}
