/*
 * Gathers fixed text labels and one flag for event tracking: the JA_CATEGORY_ constants name
 * groups, the other JA_ constants name single events, and DEVICE_ID and ZUID name plain keys.
 * Interface fields are implicitly public, static and final. Each one is a compile-time constant,
 * so its value is copied into every class that reads it, and an edit only takes effect once those
 * classes are recompiled.
 */
package com.zoho.survey.constants;

/**
 * <p>
 *     Analytics constants helps to define various values that can be used in classes.
 * </p>
 *
 *
 */

public interface AnalyticsConstants {

    /**
     * Held as a constant true, so checks such as if (IS_TRACKING_ENABLED) can be folded away by
     * the compiler. Setting it to false is not a runtime switch: every class that tests it has to
     * be rebuilt.
     */
    boolean IS_TRACKING_ENABLED = true;

    /**
     * Each value is the exact text users of the constant receive, spaces and capitals included.
     * Renaming a constant leaves that text alone, but editing its string changes the label
     * wherever the constant is used.
     */
    String JA_CATEGORY_LOGIN = "Login";

    String JA_CATEGORY_PAGE = "Page";

    String JA_CATEGORY_RESPONSE_INFO = "Response Info";

    String JA_CATEGORY_FILTER = "Filter";

    String JA_CATEGORY_FILLING_RESPONSES = "Filling Responses";

    String JA_CATEGORY_TRASHED_QN_LIST = "Trashed Questions List";

    String JA_CATEGORY_SCHEDULED_REPORT = "Scheduled Report";

    String JA_CATEGORY_NAV_DRAWER = "Navigation Drawer";

    String JA_CATEGORY_WEB_VIEW = "Web View";

    String JA_CATEGORY_SHARED_REPORT = "Shared Report";

    String JA_CATEGORY_BUILDER_QN = "Builder Question";

    String JA_CATEGORY_QUESTION = "Question";

    String JA_CATEGORY_REPORT = "Report";

    String JA_CATEGORY_DELETE_RESPONSES = "Delete Responses";

    /**
     * From here the constants drop CATEGORY from their names, and several of them pair
     * Create/Delete or Save/Delete labels for the same kind of item.
     */
    String JA_ACCESS_SURVEY = "Access Survey";

    String JA_CHANGE_SURVEY_STATUS = "Change Survey Status";

    String JA_DELETE_CUSTOM_REPORT = "Delete Custom Report";

    String JA_CREATE_CUSTOM_REPORT = "Create Custom Report";

    String JA_PUBLISH_SURVEY = "Publish Survey";

    String JA_DELETE_QUESTION = "Delete Question";

    String JA_SAVE_FILTER = "Save Filter";

    String JA_SAVE_QUESTION = "Save Question";

    String JA_SAVE_PAGE = "Save Page";

    String JA_MOVE_PAGE = "Move Page";

    String JA_MOVE_QUESTION = "Move Question";

    String JA_DELETE_PAGE = "Delete Page";

    String JA_COPY_QUESTION = "Copy Question";


    String JA_SELECT_QUESTION = "Select Question";

    String JA_CREATE_CROSSTAB_REPORT = "Create CrossTab Report";

    String JA_DELETE_CROSSTAB_REPORT = "Delete CrossTab Report";

    String JA_CREATE_TREND_REPORT = "Create Trend Report";

    String JA_DELETE_TREND_REPORT = "Delete Trend Report";

    String JA_CREATE_REPORT_SCREEN = "Create Report Screen";

    String JA_FILTER_LIST = "Filter List";

    String JA_VIEW_FILTER_INFO = "View Filter Info";

    String JA_DELETE_FILTER = "Delete Filter";

    String JA_FILLING_RESPONSES = "Show Filling Responses";

    String JA_DEMO_RESPONSES = "Show Demo Responses";

    String JA_PUB_RESPONSE_INFO = "Published Response Info";

    String JA_UNPUB_RESPONSE_INFO = "Unpublished Response Info";

    String JA_DELETE_RESPONSES = "Delete Responses";

    String JA_DELETE_RESPONSES_VISIT = "Delete Responses Screen Visit";

    String JA_RESTORE_QNS = "Restore Questions";

    String JA_DELETE_SHARED_REPORT = "Delete Shared Report";

    String JA_SHARED_REPORT_INFO = "View Shared Report Info";

    String JA_SAVE_SHARED_REPORT = "Save Shared Report";

    String JA_SHARED_REPORT_LIST = "Shared Report List";

    String JA_SCHEDULED_REPORT_INFO = "View Scheduled Report Info";

    String JA_DELETE_SCHEDULED_REPORT = "Delete Scheduled Report";

    String JA_SAVE_SCHEDULED_REPORT = "Save Scheduled Report";

    String JA_SCHEDULED_REPORT_LIST = "Scheduled Report List";

    String JA_NAV_DRAWER_LOG_OUT = "Log Out";

    String JA_NAV_DRAWER_WEB_VIEW = "Navigation Drawer Web View";

    String JA_LOGIN_ACTIVITY_ENTER = "Enter Login Activity";

    String JA_ON_BOARDING =  "On Boarding";

    String JA_SDK_NULL = "SDK Null";

    String JA_LOGIN_METHOD_ENTER = "Login Method Enter";

    /**
     * Unlike the spaced labels above, these five are single camel-case words with no spaces, so
     * code that matches on them must use this exact spelling.
     */
    String JA_IAM_ERROR_EVENT = "IamError";

    String JA_IAM_ERROR_CODE = "IamErrorCode";

    String JA_IAM_ERROR_DESCRIPTION = "IamErrorDescription";

    String JA_IAM_ACTION = "IamAction";

    String JA_IAM_GROUP = "IamGroup";

    String JA_USER_NOT_SIGNED_IN = "User Not Signed In";

    String JA_USER_SIGNED_IN = "User Signed In";

    /**
     * DEVICE_ID and ZUID carry no JA_ prefix and hold lower-case key text rather than a readable
     * label.
     */
    String DEVICE_ID = "deviceId";

    String ZUID = "zuid";

    /**
     * This pair differs only by the word Not, so the two outcomes can be told apart by string
     * equality.
     */
    String JA_FIREBASE_TOKEN_NULL = "Firebase Token Null";

    String JA_FIREBASE_TOKEN_NOT_NULL = "Firebase Token Not Null";

}
