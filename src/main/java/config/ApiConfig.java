package config;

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
    }
}
