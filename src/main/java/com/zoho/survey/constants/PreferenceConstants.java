/*
 * Holds the key texts used to store and read app preferences under one file name, along with a few
 * notification and flag constants. Each key string must stay unchanged, because data saved under
 * an old string is not found by a lookup that uses a new one.
 */
package com.zoho.survey.constants;

/**
 * <p>
 *     Preference constants helps to define various values that can be used in classes.
 * </p>
 *
 *
 */

public interface PreferenceConstants {

    String PREFS_FILE_NAME = "ZSurveyPrefs";
    String SHARED_PREFS_CURRENT_THEME = "currentTheme";
    /**
     * These five keys carry a ZSurvey prefix in their text, while most others are plain camel-case
     * words. The stored key is the string, not the constant's name.
     */
    String SHARED_PREFS_TOKEN = "ZSurveyAuthToken";
    String SHARED_PREFS_SERVER_PREFIX = "ZSurveyServerPrefix";
    String SHARED_PREFS_TICKET = "ZSurveyTicket";
    String SHARED_PREFS_USERNAME = "ZSurveyUserName";
    String SHARED_PREFS_USERID = "ZSurveyUserID";
    String SHARED_PREFS_USER_INFO = "userInfo";
    String SHARED_PREFS_OWNER_INFO = "ownerInfo";
    String SHARED_PREFS_DASHBOARD = "dashboardInfo";
    String SHARED_PREFS_DEFAULT_DEPARTMENT = "defaultDepartment";
    String SHARED_PREFS_DEFAULT_PORTAL = "defaultPortal";
    String SHARED_PREFS_PORTAL_LIST = "portals";
    String SHARED_PREFS_DEFAULT_SCOPE = "defaultScope";
    String SHARED_PREFS_SURVEY_RESPONSE_INFO = "surveyResponseInfo";
    String SHARED_PREFS_SUMMARY_RESPONSE_INFO = "summaryResponseInfo";
    String SHARED_PREFS_SURVEY_INFO = "surveyInfo";
    String SHARED_PREFS_VERSION_OBJECT = "versionObject";
    String SHARED_PREFS_SURVEY_LIST_OWNED = "surveyListOwned";
    String SHARED_PREFS_SURVEY_LIST_SHARED = "surveyListShared";
    String SHARED_PREFS_RESP_VARS = "surveyRespVars";
    String SHARED_PREFS_SUBSCRIPTION_INFO = "subscriptionInfo";
    String SHARED_PREFS_IS_PEOPLE_INFO_UPDATED = "ZSurveyPeopleInfoUpdated";
    String SHARED_PREFS_IS_REGISTERED_IN_CHAT = "ZSurveyIsRegisteredInChat";
    String SHARED_PREFS_SURVEY_REPORTS_META_LIST = "surveyReportMetaList";
    String SHARED_PREFS_LOCALE = "localeAndLanguage";
    String SHARED_PREFS_INS_ID = "insId";
    /**
     * NEW_INSID_CHECK lacks the SHARED_PREFS_ prefix, and the text of SHARED_PREFS_MESSAGEID is
     * all capitals; in both cases the string is what counts, not the naming pattern.
     */
    String NEW_INSID_CHECK = "insIdCheck";
    String SHARED_PREFS_MESSAGEID = "MESSAGEID";

    String SENDER_ID = "YOUR_SENDER_ID";
    String PROPERTY_REG_ID = "property_id";
    String PROPERTY_APP_VERSION = "property_appversion";
    /**
     * Two notification kinds as the ints 0 and 1, distinct so they can be compared with ==.
     */
    int NOTIFICATION_DEFAULT = 0;
    int NOTIFICATION_MESSAGE = 1;

    /**
     * A compile-time false, so code guarded by it can be dropped by the compiler, and switching it
     * needs a rebuild.
     */
    boolean LOCAL_BUILD = false;

    String REMIND_LATER = "remindLater";
    String MUTE_NOTIFICATION = "muteNotify";

    String IS_REMIND_LATER = "isRemindLater";
}
