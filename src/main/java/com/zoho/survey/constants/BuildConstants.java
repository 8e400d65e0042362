/*
 * Maps a numeric build type to server base addresses and a ticket name: each private list is
 * indexed by BUILD_TYPE, and each public zs_ field reads one entry from one list. Static fields
 * initialise in source order, so BUILD_TYPE is already 0 when the zs_ fields make their get calls,
 * and those fields are fixed from index 0 when the class initialises. setBuildType only rewrites
 * BUILD_TYPE afterwards. The zs_ fields keep their values unless code assigns them, which it can
 * because they are public and not final.
 */
package com.zoho.survey.constants;

import com.zoho.survey.util.common.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuildConstants {

    /**
     * The IDC_ numbers are not in prefix order: CN is 3 and AU is 4, matching the positions of the
     * cn and au entries in the lists below, and AE is 7.
     */
    public static final int IDC_US = 0;

    public static final String IDC_US_PREFIX = "us";

    public static final int IDC_EU = 1;

    public static final String IDC_EU_PREFIX = "eu";

    public static final int IDC_IN = 2;

    public static final String IDC_IN_PREFIX = "in";

    public static final int IDC_AU = 4;

    public static final String IDC_AU_PREFIX = "au";

    public static final int IDC_CN = 3;

    public static final String IDC_CN_PREFIX = "cn";

    public static final int IDC_AE = 7;

    public static final String IDC_AE_PREFIX = "ae";

    public static final int LOCALZOHO = 6;

    public static final int CSEZ = 5;

    /**
     * PRE shares the value 4 with IDC_AU, so a switch on these ints cannot hold both as separate
     * case labels.
     */
    public static final int PRE = 4;

    public static final String DCL_PREFIX = "dcl_pfx";

    /**
     * One comma-separated string; splitting it on ',' yields ten scope names.
     */
    public static final String IAM_OAUTH_SCOPES = "ZohoSurvey.portal.read,ZohoSurvey.survey.read,ZohoSurvey.report.read,ZohoSurvey.surveyprivate.all,ZohoSurvey.reportbuilder.all,ZohoSurvey.portalresource.all,ZohoSurvey.commonresource.read,ZohoSurvey.portalsetup.all,ZohoSurvey.surveybuilder.all,zohocontacts.userphoto.READ";

    public static final String JSP_URL = "/jsp/lg.jsp";

    protected static int BUILD_TYPE = 0;

    public static final boolean IS_CHINA_SETUP = false;

    /**
     * These API bases end in '/', so a relative path goes straight after them. The entries in
     * SURVEY_IMAGE_URLS have no trailing '/', so paths added to them need a leading one.
     */
    private static final List<String> SURVEY_API_URLS = new ArrayList<String>(Arrays.asList(
            //BUILD_TYPE 0
            "https://survey.zoho.com/api/v1/private/",
            //BUILD_TYPE 1
            "https://survey.zoho.eu/api/v1/private/",
            //BUILD_TYPE 2
            "https://survey.zoho.in/api/v1/private/",
            //BUILD_TYPE 3
            "https://survey.zoho.com.cn/api/v1/private/",
            //BUILD_TYPE 4
            "https://survey.zoho.com.au/api/v1/private/",
            //BUILD_TYPE 5
            "https://dev-survey.example:8443/api/v1/private/",
            //BUILD_TYPE 6
            "https://vertical-survey.local.example/api/v1/private/"
    ));

    private static final List<String> ZOHO_URLS = new ArrayList<String>(Arrays.asList(
            //BUILD_TYPE 0
            "https://www.zoho.com/",
            //BUILD_TYPE 1
            "https://www.zoho.eu/",
            //BUILD_TYPE 2
            "https://www.zoho.in/",
            //BUILD_TYPE 3
            "https://www.zoho.com.cn/",
            //BUILD_TYPE 4
            "https://www.zoho.com.au/",
            //BUILD_TYPE 5
            "https://dev-survey.example:8443/",
            //BUILD_TYPE 6
            "https://www.local.example/"
    ));

    private static final List<String> SURVEY_IMAGE_URLS = new ArrayList<String>(Arrays.asList(
            //BUILD_TYPE 0
            "https://survey.zoho.com",
            //BUILD_TYPE 1
            "https://survey.zoho.eu",
            //BUILD_TYPE 2
            "https://survey.zoho.in",
            //BUILD_TYPE 3
            "https://survey.zoho.com.cn",
            //BUILD_TYPE 4
            "https://survey.zoho.com.au",
            //BUILD_TYPE 5
            "https://dev-survey.example:8443",
            //BUILD_TYPE 6
            "https://vertical-survey.local.example"
    ));

    /**
     * CONTACTS_URLS and IAM_TICKETS have nine entries (indexes 0 to 8), while the other three
     * lists have seven (0 to 6). A BUILD_TYPE of 7 or 8 would make get on those shorter lists
     * throw IndexOutOfBoundsException.
     */
    private static final List<String> CONTACTS_URLS = new ArrayList<String>(Arrays.asList(
            //BUILD_TYPE 0
            "https://contacts.zoho.com",
            //BUILD_TYPE 1
            "https://contacts.zoho.eu",
            //BUILD_TYPE 2
            "https://contacts.zoho.in",
            //BUILD_TYPE 3
            "https://contacts.zoho.com.cn",
            //BUILD_TYPE 4
            "https://contacts.zoho.com.au",
            //BUILD_TYPE 5
            "https://contacts.internal.example",
            //BUILD_TYPE 6
            "https://contacts.local.example",
            //BUILD_TYPE 7
            "https://contacts.zoho.ae",
            //BUILD_TYPE 8
            "https://contacts.internal.example"

    ));

    /**
     * Index 1 and index 8 hold different names; every other index holds the same one.
     */
    private static final List<String> IAM_TICKETS = new ArrayList<String>(Arrays.asList(
            //BUILD_TYPE 0
            "IAMAGENTTICKET",
            //BUILD_TYPE 1
            "IAMEU1AGENTTICKET",
            //BUILD_TYPE 2
            "IAMAGENTTICKET",
            //BUILD_TYPE 3
            "IAMAGENTTICKET",
            //BUILD_TYPE 4
            "IAMAGENTTICKET",
            //BUILD_TYPE 5
            "IAMAGENTTICKET",
            //BUILD_TYPE 6
            "IAMAGENTTICKET",
            //BUILD_TYPE 7
            "IAMAGENTTICKET",
            //BUILD_TYPE 8
            "IAMTESTAGENTTICKET"

    ));

    public static String zs_IAM_TICKET = IAM_TICKETS.get(BUILD_TYPE);
    public static String zs_ZOHO_URL = ZOHO_URLS.get(BUILD_TYPE);
    public static String zs_CONTACTS_URL = CONTACTS_URLS.get(BUILD_TYPE);
    public static String zs_SURVEY_API_URL = SURVEY_API_URLS.get(BUILD_TYPE);
    public static String zs_SURVEY_IMAGE_URL = SURVEY_IMAGE_URLS.get(BUILD_TYPE);

    /**
     * Stores type with no range check and does not recompute the zs_ fields, so only code that
     * reads BUILD_TYPE after this call sees the new value.
     */
    public static void setBuildType(int type){
        try {
            BUILD_TYPE = type;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
