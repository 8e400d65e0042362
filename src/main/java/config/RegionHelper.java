/*
 * Gathers app-wide constants and shared state in one class, keeping region and build information
 * next to drawable lists and screen data. Constants come from the inherited interfaces and
 * BuildConstants, plus drawable resource id lists declared here. Static question and page lists
 * are shared by whatever code fills and reads them, and the current region is read live from
 * ApiConfig.
 */
package config;

import com.zoho.survey.R;
import com.zoho.survey.constants.*;
import com.zoho.survey.util.common.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Through inheritance, every constant from these interfaces and BuildConstants can be read as
 * RegionHelper.NAME. If two of them declare the same name, using it by simple name becomes an
 * ambiguous-reference compile error.
 */
public class RegionHelper extends BuildConstants implements NetworkConstants, PreferenceConstants, ReportsConstants, PermissionConstants, AuthConstants, StringConstants, APIConstants, URLConstants, AnalyticsConstants, VolleyTagConstants {

    public static final String APP_NAME = "Offline Survey";
    public static final String MEDIA_DIR = "/" + APP_NAME + "/Media";
    /**
     * The final field still holds a mutable ArrayList, so callers can change its contents.
     */
    public static final List<Integer> NAV_DRAWER_ICONS = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_portal_inactive, R.drawable.nav_share_selector, R.drawable.ic_analytics_settings_selector, R.drawable.nav_help_selector, R.drawable.nav_privacy_selector, R.drawable.nav_logout_selector)
    );
    public static final List<Integer> SUMMARY_BLANK_ICONS = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_blank_default, R.drawable.ic_blank_custom, R.drawable.ic_blank_schedule, R.drawable.ic_blank_crosstab, R.drawable.ic_blank_no_response)
    );
    public static final List<Integer> ONBOARD_IMAGES_LIST = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_onboard_0, R.drawable.ic_onboard_1, R.drawable.ic_onboard_2, R.drawable.ic_onboard_3)
    );
    public static final int VOLLEY_TIMEOUT_FACTOR = 4;
    public static final int SWIPE_REFRESH_DISTANCE = 300;

    /**
     * These are mutable statics shared process-wide; questionsList starts null, so readers must
     * expect that until something assigns it.
     */
    public static JSONArray questionsList = null;
    public static ArrayList<Integer> qnsInPages = new ArrayList<>();
    public static ArrayList<String> pageTitles = new ArrayList<>();

    /**
     * Returns BUILD_TYPE from BuildConstants; any exception is logged and yields 0.
     */
    public static int getBuildType() {
        try {
            return BUILD_TYPE;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return 0;
        }
    }

    /**
     * Returns true unconditionally; no setting or build type is consulted.
     */
    public static boolean isTrackingEnabled() {
        return true;
    }

    /** The region index ApiConfig currently points at. */
    public static int getCurrentRegion() {
        // The value is read at call time, so it follows later setRegion calls, and it stays within
        // 0 to 4 because setRegion ignores out-of-range indexes.
        return ApiConfig.region;
    }
}
