/*
 * Turns survey-service JSON into model lists of collectors, offline settings and languages, reads
 * single fields from responses, and keeps a survey list as JSON text under the "survey_list"
 * preference. saveSurveyList writes the list's toString form and loadSurveyList parses it back
 * through toJsonObjectList, so the round trip relies on both using the same key and on the list
 * holding JSONObject elements. The parsing methods throw JSONException when the structure does not
 * match, while the two preference methods swallow every exception.
 */
package app.logging;

import java.util.ArrayList;

import com.zoho.survey.activity.model.Collector;
import com.zoho.survey.activity.model.LangInfo;
import com.zoho.survey.activity.model.OfflineSettingsInfo;
import com.zoho.survey.util.custom.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyStore {
    /**
     * Each element must be a JSON object; getJSONObject throws JSONException at the first one that
     * is not, so no partial list is returned.
     */
    public final ArrayList<JSONObject> toJsonObjectList(JSONArray jsonArr) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonArr, "jsonArr");
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            arrayList.add(jsonArr.getJSONObject(i));
        }
        return arrayList;
    }

    public final ArrayList<JSONObject> loadSurveyList() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        try {
            String stringValue = PreferenceManager.preferenceGetString("survey_list", "");
            Intrinsics.checkNotNullExpressionValue(stringValue, "preferenceGetString(...)");
            // An empty stored string means nothing was saved yet; stored text that is not a valid
            // array of objects throws and is caught below, so callers get an empty list in both
            // cases.
            if (!Intrinsics.areEqual(stringValue, "")) {
                return toJsonObjectList(new JSONArray(stringValue));
            }
            return arrayList;
        } catch (Exception unused) {
            return arrayList;
        }
    }

    public final ArrayList<Collector> parseSurveys(JSONArray responseObj) throws JSONException {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        ArrayList<Collector> collectors = new ArrayList<>();
        int length = responseObj.length();
        for (int i = 0; i < length; i++) {
            JSONObject collector = responseObj.getJSONObject(i);
            // optBoolean is true only for boolean true or the string "true" in any case; e.g. a
            // status of boolean true is kept as true, while a missing status reads as false.
            boolean status = collector.optBoolean("status");
            // A collector whose status is the text "closed" is skipped.
            if (!"closed".equals(collector.optString("status"))) {
                Collector surveyInfo = new Collector();
                surveyInfo.setCollectorId(collector.optString("id"));
                surveyInfo.setUniqueId(collector.optString("uniqueid"));
                surveyInfo.setName(collector.optString("name"));
                surveyInfo.setUniqueURL(collector.optString("uniqueURL"));
                surveyInfo.setStatus(status);
                collectors.add(surveyInfo);
            }
        }
        return collectors;
    }

    public final String getLanguageSelection(JSONObject responseObj) {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        String optString = responseObj.optString("languageSelection", "");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        return optString;
    }

    public final String getSettingsLang(JSONObject responseObj) throws JSONException {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        // JSONObject.opt returns null when the key is absent, so a response without
        // "settings", or settings without "lang", yields "".
        Object settingsValue = responseObj.opt("settings");
        if (settingsValue == null) {
            return "";
        }
        // A "settings" value that exists but is not an object, including JSON null, makes
        // getJSONObject throw JSONException.
        JSONObject settings = responseObj.getJSONObject("settings");
        Intrinsics.checkNotNullExpressionValue(settings, "getJSONObject(...)");
        Object lang = settings.opt("lang");
        if (lang == null) {
            return "";
        }
        return settings.optString("lang");
    }

    public final String getModifiedDate(JSONObject responseObj) {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        // Returns "" when the key is absent.
        String optString = responseObj.optString("modifiedDate");
        return optString;
    }

    public final ArrayList<OfflineSettingsInfo> parseCollectors(JSONObject responseObj) throws JSONException {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        ArrayList<OfflineSettingsInfo> settingsList = new ArrayList<>();
        // A response without a "collectors" array, or any collector without an "offlineInfo"
        // object, throws JSONException and aborts the whole list.
        JSONArray collectors = responseObj.getJSONArray("collectors");
        Intrinsics.checkNotNullExpressionValue(collectors, "getJSONArray(...)");
        int length = collectors.length();
        for (int i = 0; i < length; i++) {
            JSONObject collector = collectors.getJSONObject(i);
            JSONObject offlineInfo = collector.getJSONObject("offlineInfo");
            Intrinsics.checkNotNullExpressionValue(offlineInfo, "getJSONObject(...)");
            OfflineSettingsInfo collectorSettings = new OfflineSettingsInfo();
            // Missing flags read as false and missing numbers as 0.
            collectorSettings.setOfflineModeEnabled(offlineInfo.optBoolean("offlineEnabled"));
            collectorSettings.setCollectorId(collector.optString("id"));
            collectorSettings.setAutoUploadEnabled(offlineInfo.optBoolean("autoUploadEnabled"));
            collectorSettings.setKioskEnabled(offlineInfo.optBoolean("kioskEnabled"));
            collectorSettings.setIdleWaitTime(offlineInfo.optInt("idleWaitTime"));
            collectorSettings.setRefreshTime(offlineInfo.optInt("refreshTime"));
            collectorSettings.setPasswordLength(offlineInfo.optInt("passwordLength"));
            // Starts as "home_page", so any other or missing initialPage value, e.g. "landing",
            // keeps the home page; only "survey_start_page" changes it.
            collectorSettings.setInitialPage("home_page");
            if (Intrinsics.areEqual(offlineInfo.optString("initialPage"), "survey_start_page")) {
                collectorSettings.setInitialPage("survey_start_page");
            } else if (Intrinsics.areEqual(offlineInfo.optString("initialPage"), "home_page")) {
                collectorSettings.setInitialPage("home_page");
            }
            // Without a restriction object, requiresLocation is not set here and keeps whatever
            // value a new OfflineSettingsInfo has.
            if (collector.optJSONObject("restriction") != null) {
                JSONObject restriction = collector.getJSONObject("restriction");
                Intrinsics.checkNotNullExpressionValue(restriction, "getJSONObject(...)");
                restriction.optBoolean("collectGeoLocation");
                collectorSettings.setRequiresLocation(restriction.optBoolean("collectGeoLocation"));
            }
            settingsList.add(collectorSettings);
        }
        return settingsList;
    }

    public final ArrayList<LangInfo> parseTranslations(JSONArray responseObj, String defaultLangCode) throws JSONException {
        Intrinsics.checkNotNullParameter(responseObj, "responseObj");
        Intrinsics.checkNotNullParameter(defaultLangCode, "defaultLangCode");
        ArrayList<LangInfo> arrayList = new ArrayList<>();
        int length = responseObj.length();
        for (int i = 0; i < length; i++) {
            LangInfo languageInfo = new LangInfo();
            JSONObject languageData = responseObj.getJSONObject(i);
            // get throws JSONException for a missing key, so every entry needs "lang", "word" and
            // "translateId" or the whole parse fails.
            Object lang = languageData.get("lang");
            if (lang != null) {
                languageInfo.setCode(languageData.getString("lang"));
                // Every entry whose code equals defaultLangCode is marked default; with
                // defaultLangCode "en", two entries with lang "en" would both be flagged.
                if (Intrinsics.areEqual(languageInfo.getCode(), defaultLangCode)) {
                    languageInfo.setDefault(true);
                }
            }
            Object word = languageData.get("word");
            if (word != null) {
                languageInfo.setName(languageData.getString("word"));
            }
            Object translateId = languageData.get("translateId");
            if (translateId != null) {
                languageInfo.setLangId(languageData.getString("translateId"));
            }
            arrayList.add(languageInfo);
        }
        return arrayList;
    }

    public final void saveSurveyList(ArrayList listArr) {
        Intrinsics.checkNotNullParameter(listArr, "listArr");
        try {
            // ArrayList.toString joins each element's toString as "[a, b]", which for JSONObject
            // elements is JSON array text that loadSurveyList can parse; a failed write is
            // ignored.
            PreferenceManager.preferencePutString("survey_list", listArr.toString());
        } catch (Exception unused) {
        }
    }

}
