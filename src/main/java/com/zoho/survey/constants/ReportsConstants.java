/*
 * Holds the fixed data the report screens look up: question-type and chart-type strings, lists
 * that group question types, and maps from a type to a chart image or a default chart. The lists
 * and maps are built from the string constants, so contains and get match by String equals against
 * a type string. Interface fields are implicitly public static final, but only the reference is
 * final. ArrayList and HashMap contents can be changed by any caller, and every reader sees the
 * change. Arrays.asList lists allow set but throw UnsupportedOperationException on add or remove.
 */
package com.zoho.survey.constants;

import com.zoho.survey.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public interface ReportsConstants {

    /**
     * Four tab titles in the order default, custom, trend, individual; REPORT_TAB_ICONS lists its
     * four icons in the same order, so one index picks a matching title and icon, and a new tab
     * needs an entry in both.
     */
    List<Integer> REPORT_TAB_TITLES = new ArrayList<Integer>(
            Arrays.asList(R.string.default_report_tab_text, R.string.custom_report_tab_text, R.string.trend_report_tab_text, R.string.individual_report_tab_text));

    List<Integer> REPORT_TAB_ICONS = new ArrayList<Integer>(
            Arrays.asList(R.drawable.default_report_icon_selector, R.drawable.customize_report_icon_selector, R.drawable.trend_report_icon_selector, R.drawable.individual_report_icon_selector));

    //Question Type constants
    String STAR_RATING = "star_rating";

    //Chart type constants
    String BAR_CHART = "bar_chart";
    String PIE_CHART = "pie_chart";
    String LINE_CHART = "line_chart";
    String COLUMN_CHART = "column_chart";
    String GROUP_COLUMN_CHART = "group_column";
    String STACKED_COLUMN_CHART = "stacked_column";
    String STACKED_BAR_CHART = "stacked_bar";
    String METER_GAUGE_CHART = "meter_gauge";

    /**
     * Every chart named in these three lists is a key in ZS_CHART_IMAGES, so an image lookup for
     * any of them returns a drawable rather than null.
     */
    List<String> CHART_MULTIPLE_CHOICE = new ArrayList<String>(
            Arrays.asList(PIE_CHART, BAR_CHART, LINE_CHART, COLUMN_CHART));
    List<String> CHART_NPS = new ArrayList<String>(
            Arrays.asList(METER_GAUGE_CHART, PIE_CHART, BAR_CHART, LINE_CHART, COLUMN_CHART));
    List<String> CHART_MATRIX_CHOICE = new ArrayList<String>(
            Arrays.asList(STACKED_BAR_CHART, STACKED_COLUMN_CHART, GROUP_COLUMN_CHART, BAR_CHART, COLUMN_CHART));

    //Image Constants
    HashMap<String, Integer> ZS_CHART_IMAGES = new HashMap<String, Integer>() {{
        // Double-brace initialization builds an anonymous HashMap subclass whose initializer runs
        // these eight puts, one per chart string; get on any other string returns null, and
        // unboxing that null to int throws NullPointerException.
        put(BAR_CHART, R.drawable.bar_chart_unselected);
        put(PIE_CHART, R.drawable.ic_pie_chart_unselected);
        put(LINE_CHART, R.drawable.ic_line_chart_unselected);
        put(COLUMN_CHART, R.drawable.column_chart_unselected);
        put(STACKED_BAR_CHART, R.drawable.stacked_bar_chart_unselected);
        put(STACKED_COLUMN_CHART, R.drawable.stacked_column_chart_unselected);
        put(GROUP_COLUMN_CHART, R.drawable.grouped_column_chart_unselected);
        put(METER_GAUGE_CHART, R.drawable.ic_nps_chart_unselected);
    }};

    //Question Type constants
    String RESPONDER_STATISTIC = "responderStatistic";
    String DEMOGRAPHIC_QUESTION = "demographic";
    String CALENDAR_QUESTION = "calendar_box";
    String NUMERIC_TEXTBOX = "numeric_textbox";
    String CHOICE = "choice";
    String EMAIL = "email";
    String NUMERIC = "numeric";
    String SLIDER_QUESTION = "slider";
    String MATRIX_LIKERT_RATING = "matrix_likert_rating";
    String MATRIX_WEIGHTAGE = "matrix_weightage";
    String MATRIX_RADIO_BOX = "matrix_radio_box";
    String MATRIX_CHECK_BOX = "matrix_check_box";
    String HEADING_DESCRIPTIVE = "heading_descriptive";
    String MATRIX_DROP_DOWN = "matrix_drop_down";
    String SINGLE_TEXTBOX = "single_textbox";
    String LIKERT_RATING = "likert_rating";
    String NPS_QUESTION = "nps";
    String TEXT = "text";
    String IMAGE_STAR_RATING = "image_star_rating";
    String FILE_UPLOAD = "file_upload";
    String TEXTAREA = "textarea";
    String MATRIX_STAR_RATING = "matrix_star_rating";
    String FULL_NAME = "full_name";
    String IMAGE_SINGLE_CHOICE = "image_single_choice";
    String SINGLE_CHOICE = "single_choice";
    String MULTIPLE_CHOICE = "multiple_choice";
    String SINGLE_DROP_DOWN = "single_drop_down";
    String MULTI_DROP_DOWN = "multi_drop_down";
    String EMAIL_TEXTBOX = "email_textbox";
    String RANKING = "ranking";
    String SIGNATURE = "signature";
    String CHOICE_WEIGHTAGE = "choice_weightage";
    String IMAGE_MULTIPLE_CHOICE = "image_multiple_choice";
    /**
     * String equals is case-sensitive, so only the exact value "crossTab" with a capital T matches
     * this type.
     */
    String CROSSTAB_TYPE_QUESTION = "crossTab";
    /**
     * The three builder lists share no type: choice, image and matrix types are split between
     * them.
     */
    List<String> BUILDER_MULTIPLE_CHOICE_QUESTIONS = Arrays.asList(SINGLE_CHOICE, MULTIPLE_CHOICE, SINGLE_DROP_DOWN, CHOICE_WEIGHTAGE, LIKERT_RATING, RANKING, NPS_QUESTION, STAR_RATING);
    List<String> BUILDER_IMAGE_QUESTIONS = Arrays.asList(IMAGE_SINGLE_CHOICE, IMAGE_MULTIPLE_CHOICE, IMAGE_STAR_RATING);
    List<String> BUILDER_MATRIX_QUESTIONS = Arrays.asList(MATRIX_RADIO_BOX, MATRIX_CHECK_BOX, MATRIX_WEIGHTAGE, MATRIX_LIKERT_RATING, MATRIX_STAR_RATING, MATRIX_DROP_DOWN);
    /**
     * INSERT_VAR_SUB_OPT_QNS and INSERT_VAR_UNSUPPORTED_TYPES share no entry, so a type found in
     * one is never in the other.
     */
    List<String> INSERT_VAR_SUB_OPT_QNS = Arrays.asList(MATRIX_RADIO_BOX, MATRIX_CHECK_BOX, MATRIX_WEIGHTAGE, MATRIX_LIKERT_RATING, MATRIX_STAR_RATING, RANKING, IMAGE_STAR_RATING);
    List<String> INSERT_VAR_UNSUPPORTED_TYPES = Arrays.asList(MATRIX_DROP_DOWN, SIGNATURE, HEADING_DESCRIPTIVE, FILE_UPLOAD);
    List<String> FILE_TYPE_QUESTIONS = Arrays.asList(FILE_UPLOAD, SIGNATURE);
    List<String> TEXT_TYPE_QUESTIONS = Arrays.asList(SINGLE_TEXTBOX, TEXTAREA, NUMERIC_TEXTBOX, EMAIL_TEXTBOX, CALENDAR_QUESTION, HEADING_DESCRIPTIVE,TEXT, EMAIL, NUMERIC);
    List<String> DEMO_TYPE_QUESTIONS = Arrays.asList(DEMOGRAPHIC_QUESTION, FULL_NAME);
    List<String> RATING_TYPE_QUESTIONS = Arrays.asList(CHOICE_WEIGHTAGE, LIKERT_RATING, STAR_RATING);
    List<String> RATING_TYPE_MAT_QUESTIONS = Arrays.asList(MATRIX_STAR_RATING, MATRIX_WEIGHTAGE, MATRIX_LIKERT_RATING, IMAGE_STAR_RATING);
    List<String> CUSTOM_VAR_QUESTIONS = Arrays.asList(TEXT, EMAIL, NUMERIC, CHOICE);
    List<String> NUMERIC_TYPE_QUESTIONS = Arrays.asList(NUMERIC, NUMERIC_TEXTBOX);
    List<String> NUMERIC_TYPE_QUESTIONS_FILTER = Arrays.asList(NUMERIC, NUMERIC_TEXTBOX, SLIDER_QUESTION);
    /**
     * Equals TEXT_TYPE_QUESTIONS followed by FILE_TYPE_QUESTIONS, 9 plus 2 giving 11 entries in
     * the same order; the lists are written out separately, so a new type must be added to both by
     * hand.
     */
    List<String> FILLING_TYPE_QUESTIONS = Arrays.asList(SINGLE_TEXTBOX, TEXTAREA, NUMERIC_TEXTBOX, EMAIL_TEXTBOX, CALENDAR_QUESTION, HEADING_DESCRIPTIVE, TEXT, EMAIL, NUMERIC, FILE_UPLOAD, SIGNATURE);
    List<String> MATRIX_TYPE_QUESTIONS = Arrays.asList(MATRIX_STAR_RATING, MATRIX_RADIO_BOX, MATRIX_CHECK_BOX, MATRIX_WEIGHTAGE, MATRIX_LIKERT_RATING, IMAGE_STAR_RATING, RANKING, CROSSTAB_TYPE_QUESTION, MATRIX_DROP_DOWN);
    List<String> MULTIPLE_CHOICE_QUESTIONS = Arrays.asList(SINGLE_CHOICE, MULTIPLE_CHOICE, SINGLE_DROP_DOWN, MULTI_DROP_DOWN, CHOICE_WEIGHTAGE, LIKERT_RATING, STAR_RATING, IMAGE_SINGLE_CHOICE, IMAGE_MULTIPLE_CHOICE, NPS_QUESTION, SLIDER_QUESTION, CHOICE, RESPONDER_STATISTIC);
    /**
     * Both entries also appear in RATING_TYPE_MAT_QUESTIONS and MATRIX_TYPE_QUESTIONS.
     */
    List<String> MATRIX_STAR_QUESTIONS = Arrays.asList(MATRIX_STAR_RATING, IMAGE_STAR_RATING);

    //Report Type Matching Question Types
    List<String> GEN_STATS_QUESTIONS = Arrays.asList(NUMERIC, NUMERIC_TEXTBOX, SINGLE_CHOICE, MULTIPLE_CHOICE, SINGLE_DROP_DOWN, MULTI_DROP_DOWN, CHOICE_WEIGHTAGE, LIKERT_RATING, STAR_RATING, IMAGE_SINGLE_CHOICE, IMAGE_MULTIPLE_CHOICE, NPS_QUESTION, SLIDER_QUESTION, CHOICE, RESPONDER_STATISTIC, MATRIX_STAR_RATING, MATRIX_RADIO_BOX, MATRIX_CHECK_BOX, MATRIX_WEIGHTAGE, MATRIX_LIKERT_RATING, IMAGE_STAR_RATING, RANKING, CROSSTAB_TYPE_QUESTION, MATRIX_DROP_DOWN);
    /**
     * GEN_STATS_QUESTIONS above is NUMERIC and NUMERIC_TEXTBOX followed by
     * MULTIPLE_CHOICE_QUESTIONS (13) and MATRIX_TYPE_QUESTIONS (9), 24 entries in all. This list
     * (7) and GEN_MUL_CH_STATS (8) share no type and both lie inside it, covering 15 and leaving
     * the 9 matrix types in neither.
     */
    List<String> GEN_NUMERIC_STATS = Arrays.asList(NUMERIC, NUMERIC_TEXTBOX, LIKERT_RATING, NPS_QUESTION, SLIDER_QUESTION, STAR_RATING, RESPONDER_STATISTIC);
    List<String> GEN_MUL_CH_STATS = Arrays.asList(SINGLE_CHOICE, MULTIPLE_CHOICE, SINGLE_DROP_DOWN, MULTI_DROP_DOWN, CHOICE_WEIGHTAGE, IMAGE_SINGLE_CHOICE, IMAGE_MULTIPLE_CHOICE, CHOICE);
    /**
     * TREND_NUMERIC_STATS and TREND_MUL_CH_STATS split these 3 entries with no overlap, 2 plus 1.
     */
    List<String> TREND_STATS_QUESTIONS = Arrays.asList(RESPONDER_STATISTIC, SINGLE_CHOICE, MATRIX_STAR_RATING);
    List<String> TREND_NUMERIC_STATS = Arrays.asList(RESPONDER_STATISTIC, SINGLE_CHOICE);
    List<String> TREND_MUL_CH_STATS = Arrays.asList(MATRIX_STAR_RATING);

    /**
     * Custom-tab default chart per type: 21 keys, each mapped to PIE_CHART, BAR_CHART,
     * METER_GAUGE_CHART, LINE_CHART or STACKED_COLUMN_CHART, all of which have images in
     * ZS_CHART_IMAGES. A type with no key, such as TEXTAREA or NUMERIC, gets null from get.
     */
    HashMap<String, String> ZS_CUSTOM_DEFAULT_CHART = new HashMap<String, String>() {{
        put(STAR_RATING, PIE_CHART);
        put(IMAGE_SINGLE_CHOICE, PIE_CHART);
        put(IMAGE_MULTIPLE_CHOICE, BAR_CHART);
        put(NPS_QUESTION, METER_GAUGE_CHART);
        put(SLIDER_QUESTION, LINE_CHART);
        put(CHOICE_WEIGHTAGE, PIE_CHART);
        put(LIKERT_RATING, PIE_CHART);
        put(SINGLE_CHOICE, PIE_CHART);
        put(MULTIPLE_CHOICE, BAR_CHART);
        put(SINGLE_DROP_DOWN, PIE_CHART);
        put(MULTI_DROP_DOWN, PIE_CHART);
        put(CHOICE, PIE_CHART);
        put(IMAGE_STAR_RATING, STACKED_COLUMN_CHART);
        put(MATRIX_STAR_RATING, STACKED_COLUMN_CHART);
        put(MATRIX_LIKERT_RATING, STACKED_COLUMN_CHART);
        put(MATRIX_WEIGHTAGE, STACKED_COLUMN_CHART);
        put(MATRIX_RADIO_BOX, STACKED_COLUMN_CHART);
        put(MATRIX_CHECK_BOX, STACKED_COLUMN_CHART);
        put(RANKING, STACKED_COLUMN_CHART);
        put(MATRIX_DROP_DOWN, STACKED_COLUMN_CHART);
        put(CROSSTAB_TYPE_QUESTION, STACKED_COLUMN_CHART);
    }};

    /**
     * Trend-tab defaults use only LINE_CHART and GROUP_COLUMN_CHART across 25 keys; text, file and
     * demographic types all map to LINE_CHART, and a type with no key, such as MATRIX_RADIO_BOX,
     * gets null.
     */
    HashMap<String, String> ZS_TREND_DEFAULT_CHART = new HashMap<String, String>() {{
        put(DEMOGRAPHIC_QUESTION, LINE_CHART);
        put(FULL_NAME, LINE_CHART);
        put(TEXTAREA, LINE_CHART);
        put(FILE_UPLOAD, LINE_CHART);
        put(SIGNATURE, LINE_CHART);
        put(SINGLE_TEXTBOX, LINE_CHART);
        put(NUMERIC_TEXTBOX, LINE_CHART);
        put(EMAIL_TEXTBOX, LINE_CHART);
        put(CALENDAR_QUESTION, LINE_CHART);
        put(TEXT, LINE_CHART);
        put(EMAIL, LINE_CHART);
        put(NUMERIC, LINE_CHART);
        put(STAR_RATING, GROUP_COLUMN_CHART);
        put(IMAGE_SINGLE_CHOICE, GROUP_COLUMN_CHART);
        put(IMAGE_MULTIPLE_CHOICE, GROUP_COLUMN_CHART);
        put(NPS_QUESTION, GROUP_COLUMN_CHART);
        put(SLIDER_QUESTION, LINE_CHART);
        put(CHOICE_WEIGHTAGE, GROUP_COLUMN_CHART);
        put(LIKERT_RATING, GROUP_COLUMN_CHART);
        put(SINGLE_CHOICE, GROUP_COLUMN_CHART);
        put(MULTIPLE_CHOICE, GROUP_COLUMN_CHART);
        put(SINGLE_DROP_DOWN, GROUP_COLUMN_CHART);
        put(CHOICE, GROUP_COLUMN_CHART);
        put(RESPONDER_STATISTIC, LINE_CHART);
        put(MATRIX_STAR_RATING, LINE_CHART);
    }};

    //Custom Report Constants
    ArrayList<String> FREQUENCY_TAG_LIST = new ArrayList<String>(
            Arrays.asList("day_wise", "week_wise", "month_wise", "quarter_wise"));

    /**
     * Thirty strings where index i holds the text of i + 1, so index 0 is "1" and index 29 is
     * "30", and Integer.parseInt succeeds on every entry.
     */
    ArrayList<String> DAY_COUNT_LIST = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"));

    //Individual Response Constants
    ArrayList<String> IND_MUL_VALUE_QNS = new ArrayList<String>(
            Arrays.asList(STAR_RATING, NPS_QUESTION, LIKERT_RATING, CHOICE_WEIGHTAGE));
    /**
     * Shares no entry with IND_MUL_VALUE_QNS above, and all three types also appear in
     * RATING_TYPE_MAT_QUESTIONS.
     */
    ArrayList<String> IND_MATRIX_QNS = new ArrayList<String>(
            Arrays.asList(MATRIX_LIKERT_RATING, MATRIX_WEIGHTAGE, MATRIX_STAR_RATING));

    /**
     * Both types are keys in ZS_CUSTOM_DEFAULT_CHART that map to BAR_CHART.
     */
    ArrayList<String> MUL_CH_MUL_ANS = new ArrayList<String>(
            Arrays.asList(MULTIPLE_CHOICE, IMAGE_MULTIPLE_CHOICE));
}
