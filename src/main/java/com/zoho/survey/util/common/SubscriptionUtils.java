/*
 * Applies a JSON list of feature restrictions to static flags on ZSurveyDelegate. All restrictions
 * are reset first, then each entry with a known feature name sets its flag from "enabled". An
 * entry without "enabled" counts as enabled, unknown names are ignored, and for duplicate names
 * the last entry wins.
 */
package com.zoho.survey.util.common;

import com.zoho.survey.ZSurveyDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionUtils {

    public static void setRestrictions(JSONArray restriction) {
        try {
            // The reset runs before the loop, so every listed entry is applied on top of the reset
            // state.
            ZSurveyDelegate.resetAllRestrictions();
            for(int i = 0;i < restriction.length();i++) {
                // a failure to read an entry stops the whole loop
                JSONObject features = restriction.getJSONObject(i);
                // An error while handling one entry's fields only skips that entry.
                try {
                    String featureName = features.optString("feature_name", "");
                    boolean enabled = features.optBoolean("enabled", true);
                    switch(featureName) {
                        case "FILTER" :
                            ZSurveyDelegate.isFilterEnabled = enabled;
                            break;
                        case "SHARE_REPORT":
                            ZSurveyDelegate.isShareReportEnabled = enabled;
                            break;
                        case "CUSTOM_REPORT":
                            ZSurveyDelegate.isCustomReportEnabled = enabled;
                            break;
                        case "SCHEDULE_REPORT":
                            ZSurveyDelegate.isScheduleReportEnabled = enabled;
                            break;
                        case "TREND_ANALYTIC":
                            ZSurveyDelegate.isTrendReportEnabled = enabled;
                            break;
                        case "CROSS_TAB":
                            ZSurveyDelegate.isCrossTabReportEnabled = enabled;
                            break;
                    }
                } catch (Exception e) {
                    LoggerUtil.logException(e);
                }
            }
        } catch (Exception ex) {
            LoggerUtil.logException(ex);
        }
    }

}
