package config;

import android.content.Context;

import com.zoho.survey.ZSurveyDelegate;

import java.util.Arrays;
import java.util.List;

/**
 * Server addresses of the current region (data centre). The region index is the one of
 * com.zoho.survey.constants.BuildConstants: 0 US, 1 EU, 2 IN, 3 CN, 4 AU. Set at start-up by
 * configure and after sign-in by setRegion, from the account's location.
 */
public abstract class ApiConfig {

    private static final List<String> SURVEY_API_URLS = Arrays.asList(
            "https://survey.zoho.com/api/v1/private/",
            "https://survey.zoho.eu/api/v1/private/",
            "https://survey.zoho.in/api/v1/private/",
            "https://survey.zoho.com.cn/api/v1/private/",
            "https://survey.zoho.com.au/api/v1/private/"
    );

    /** Name of the sign-in cookie of each region. */
    private static final List<String> IAM_TICKETS = Arrays.asList(
            "IAMAGENTTICKET",
            "IAMEU1AGENTTICKET",
            "IAMAGENTTICKET",
            "IAMAGENTTICKET",
            "IAMAGENTTICKET"
    );

    public static int region = 0;
    /** The survey API address; request paths are appended to it. */
    public static String baseUrl = SURVEY_API_URLS.get(0);
    /** The survey API address handed to the sign-in SDK for its region transform. */
    public static String appId = SURVEY_API_URLS.get(0);
    public static String cookieName = IAM_TICKETS.get(0);

    /**
     * The setting that points the app at another survey server instead of the region's hosts (the
     * local replacement in stubs/server): its address, such as "http://127.0.0.1:41234/", kept in
     * SharedPreferences. Unset, the region's hosts are used.
     */
    public static final String SERVER_PREFS = "ServerSettings";
    public static final String SERVER_URL = "serverUrl";

    public static void configure(int region) {
        setRegion(region);
    }

    /**
     * An unknown region index keeps the current region.
     */
    public static void setRegion(int newRegion) {
        if (newRegion < 0 || newRegion >= SURVEY_API_URLS.size()) {
            return;
        }
        region = newRegion;
        baseUrl = SURVEY_API_URLS.get(newRegion);
        appId = SURVEY_API_URLS.get(newRegion);
        cookieName = IAM_TICKETS.get(newRegion);
        String serverUrl = getServerUrl(ZSurveyDelegate.getInstance());
        if (serverUrl != null) {
            baseUrl = serverUrl + "api/v1/private/";
            appId = baseUrl;
        }
    }

    /** Stores the server setting (null removes it) and applies it at once. */
    public static void setServerUrl(Context context, String serverUrl) {
        context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE).edit().putString(SERVER_URL, serverUrl).commit();
        setRegion(region);
    }

    /** The server setting, or null when unset (or before the application exists). */
    public static String getServerUrl(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE).getString(SERVER_URL, null);
    }

    /** Whether the URL goes to the server of the setting, which may then receive the OAuth header. */
    public static boolean isServerUrl(Context context, String url) {
        String serverUrl = getServerUrl(context);
        return serverUrl != null && url != null && url.startsWith(serverUrl);
    }
}
