/*
 * Collects shared constants: punctuation with its HTML entity forms, input limits, keys, font name
 * pieces, JavaScript URL snippets and index-ordered resource lists. Every value is a compile-time
 * constant except the lists, which are ArrayLists whose contents any caller can change, with every
 * reader seeing the change.
 */
package com.zoho.survey.constants;

import com.zoho.survey.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface StringConstants {

    String EMPTY_STRING = "";
    String DEF_RESP_COUNT = "0";
    String SINGLE_QUOTES = "'";
    String SINGLE_QUOTE_ENCODED = "&apos;";
    String DOUBLE_QUOTES = "\"";
    String DOT = ".";
    String DOUBLE_QUOTE_ENCODED = "&quot;";
    String SEMI_COLON = ";";
    String SLASH = "/";
    String NEW_LINE = "\n";
    String BR_TAG = "<br>";
    String BR_TAG_ENCODED = "&lt;br&gt;";
    String GREATER_THAN_VAL = ">";
    String GREATER_THAN_ENCODED = "&gt;";
    String LESSER_THAN_VAL = "<";
    String LESSER_THAN_ENCODED = "&lt;";
    String UNDERSCORE = "_";
    String PLUS = "+";
    String AMPERSAND = "&";
    /**
     * These raw and encoded pairs are HTML entities. When encoding, replace the ampersand first,
     * or "&lt;" turns into "&amp;lt;".
     */
    String AMPERSAND_ENCODED = "&amp;";
    String EQUAL_TO = "=";
    String AT_SYMBOL = "@";
    String PERCENTAGE = "%";
    String MINUS_ONE = "-1";
    String NULL_STR = "null";
    String ERROR = "error";
    String STR_TRUE = "true";
    String ASTERISK = "*";
    String COMMA = ",";
    String ZERO = "0";

    String PARA_TAG_OPEN = "<p>";
    String PARA_TAG_CLOSE = "</p>";

    String ZSR_OPEN = "<zsr>";
    /**
     * Unlike ZSR_OPEN, the Java literal holds a backslash before the slash, so the value is the
     * seven characters <\/zsr> and does not equal a plain </zsr>.
     */
    String ZSR_CLOSE = "<\\/zsr>";

    //Delete Timer Constants
    long MILLI_SECONDS_PER_DAY = 24 * 60 * 60 * 1000;

    //Permission Constants
    String TEL_PREFIX = "tel:";
    String PACKAGE_PREFIX = "package:";

    String HYPHEN = "-";

    //Size Constants
    int TEN_K_VAL = 10000;
    String TEN_K = "10K";
    String THOUSAND_VAL = "1000";
    String MIN_CHAR_TEXT = "0";
    /**
     * These are the text forms of TEXT_RANGE_MAX (255) and TEXT_AREA_RANGE_MAX (5000) below; each
     * pair is written separately, so changing a limit means changing both.
     */
    String MAX_CHAR_SINGLE = "255";
    String MAX_CHAR_MULTI = "5000";
    String ONE = "1";
    String COLON = ":";

    //Editor Text Constraints
    int TEXT_RANGE_MIN = 0;
    int TEXT_RANGE_MAX = 255;
    int TEXT_AREA_RANGE_MAX = 5000;
    int DEF_TEXT_LINE_SPINNER_SEL = 1;
    int DEF_TEXT_CHARS_SPINNER_SEL = 6;

    //Slider Constants
    int SLIDER_START_LIMIT = 0;
    int SLIDER_END_LIMIT = 100;

    //Unique Order Pattern
    String UNIQUE_ORDER_PREFIX = "${Q-";
    /**
     * Prefix, an order value and suffix concatenated read "${Q-3}" for the value 3.
     */
    String UNIQUE_ORDER_SUFFIX = "}";

    //Survey Creation Constants
    List<Integer> CREATE_SURVEY_TYPES = new ArrayList<Integer>(
            Arrays.asList(R.string.type_blank_survey, R.string.type_template_gallery, R.string.type_copy_from_existing));

    String DELETE_GUEST_SURVEY = "deleteGuestSurvey";
    String GET_PASSWORD_AUTO_UPLOAD = "getPassForAutoUpload";
    String GET_PASSWORD_TO_NAV_TO_SUMMARY = "navigateToSummary";
    String CONFIRM_DELETE_GUEST_SURVEY = "confirmDeleteGuestSurvey";

    /**
     * HTML markup for a red superscript asterisk.
     */
    String MAND_STAR_PREFIX = "<sup><font color='red'>*</font></sup>";

    //Dialog & Snack Bar Constants
    String EXCEPTION_MSG = "Exception";
    String PINNED_ERROR_SIZE = "Does your adapter handle at least two types of views in getViewTypeCount() method: items and sections?";
    String PINNED_ERROR = "Does your adapter implement PinnedSectionListAdapter?";
    int MAX_WIDTH_IMG_PICASSO = 1024;
    int MAX_HEIGHT_IMG_PICASSO = 768;

    //Reports Hint Texts
    List<Integer> TRASHED_QNS_TYPES = new ArrayList<Integer>(
            Arrays.asList(R.string.questions, R.string.custom_variables));

    //Image Upload Constants
    List<Integer> IMAGE_UPLOAD_TYPES = new ArrayList<Integer>(
            Arrays.asList(R.string.img_popup_from_image_gallery, R.string.img_popup_from_url));
    /**
     * Two drawables, one per entry of IMAGE_UPLOAD_TYPES, so both lists share indexes.
     */
    List<Integer> IMAGE_UPLOAD_IMAGES = new ArrayList<Integer>(
            Arrays.asList(R.drawable.ic_calender, R.drawable.ic_calender));

    //Image File Constants
    String IMAGE_PICK_ACT_TYPE = "image/*";

    //Date Formats
    String MM_DD_YY = "MM/DD/YY";

    //Bundle Constants
    String BROWSE_TYPE_SIGN_IN = "signin";
    String BROWSE_TYPE_WEB = "web";

    String IAM_KEY_LOGOUT = "logout";

    //Font Constants
    String INVALID_FONT_NAME = "Please check the font name";
    String EMPTY_FONT_NAME = "Font name is empty";
    String FONTS_FOLDER_PATH = "fonts/";
    String FONT_EXTN = ".ttf";
    String DEFAULT_FONT_FACE = "Regular";
    String MEDIUM_FONT_FACE = "Medium";
    String BOLD_FONT_FACE = "bold";
    /**
     * Concatenated as folder, family, face and extension, the pieces read
     * "fonts/Roboto-Regular.ttf".
     */
    String DEFAULT_FONT_FAMILY = "Roboto-";
    String ARIAL_FONT = "Arial";

    String ERROR_HTML_PATH = "file:///android_asset/errorpage.html";
    String MAIL_TO_PREFIX = "mailto:";
    String SPACE = " ";

    //No Response Email Preview
    String JS_IF = "JSIF";
    /**
     * The script takes the first element carrying both classes btnPreviewAct and closePreview and
     * sets its click to call JSIF.closePreview(). The name JSIF in the script equals JS_IF, so
     * renaming one without the other leaves the call unresolved. If no element matches, indexing
     * [0] gives undefined and setting onclick throws a TypeError in the page.
     */
    String JS_IF_CLOSE_PREVIEW = "javascript:(function() { document.getElementsByClassName('btnPreviewAct closePreview')[0].onclick=function() {JSIF.closePreview();} })()";
    String JS_HIDE_GOOGLE_LOGO = "javascript:(function() { document.getElementById('google_open').style.display = 'none'; })()";

    String CLEAR_COOKIE_HTTPS = "https://.";
    String CLEAR_COOKIE_GOOGLE = "https://google.com";
    String CLEAR_COOKIE_HTTP = "http://.";

    //Reports
    String FILTER_ALL_RESPONSES = "{\"id\": 0,\"name\": \"All Responses\",\"defaultReport\": true,\"userCreated\":false}";
    int SEARCH_MAX_CHARS = 100;

    /**
     * Twenty-six letters, so index 0 is "A", index 25 is "Z", and get(26) throws
     * IndexOutOfBoundsException.
     */
    List<String> PAGE_POS = new ArrayList<String>(
            Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));

    //Upload Response Info Msg
    String UPLOAD_RESP_INFO_MSG = "uploadResponseInfoMsg";
    String UPLOAD_RESP = "uploadResponses";
    //Upgrade Plan Msg
    String UPGRADE_PLAN = "upgradePlan";

    //Survey Status
    String SURVEY_NOT_PUBLISHED = "surveyNotPublished";
    String SURVEY_CLOSED = "surveyClosed";
    String DRAFT_COUNT = "draftSurveyCount";
    String CLOSED_COUNT = "closedSurveyCount";
    String PUBLISHED_COUNT = "publishedSurveyCount";
    String NO_PASSWORD_INFO = "noPassword";
    String HUNDRED = "100";

    //Weightage Constants
    int WEIGHTAGE_MIN_VAL = -99;
    int WEIGHTAGE_MAX_VAL = 99;

    //Variable Word Length Limit
    int MAX_LEN_SUB_UNIQ_ORD = 8;

    //Page Title & Desc Limit - Logical
    int MAX_CHAR_PAGE_TITLE = 100;
    /**
     * Same value as TEXT_AREA_RANGE_MAX, written separately.
     */
    int MAX_CHAR_PAGE_DESC = 5000;
}
