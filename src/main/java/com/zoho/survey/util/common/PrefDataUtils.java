/*
 * Persists and reads app state through PreferenceManager under string keys, as strings, JSON
 * objects, JSON arrays or lists of JSON objects. Each save has a matching get that uses the same
 * key. Per-entity entries build keys by joining a fixed prefix and identifiers with "/", so the
 * same identifiers must be passed to read back what was saved. Every method catches and logs
 * exceptions; getters then return null, except getLocale, which falls back to "en". clearUserData
 * wipes stored preferences apart from offline data and resets application context values.
 */
package com.zoho.survey.util.common;

import android.content.Context;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.util.custom.PreferenceManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrefDataUtils {

    public static void saveUserId(String userId) {
        try {
            PreferenceManager.preferencePutString("ZSurveyUserID", userId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void saveLocale(String locale) {
        try {
            // Concatenating with "" turns a null locale into the stored string "null" rather than
            // passing null through.
            PreferenceManager.preferencePutString("localeAndLanguage", locale+"");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static String getLocale() {
        // "en" is returned both as the preference default and when the read throws.
        String locale = "en";
        try {
            locale = PreferenceManager.preferenceGetString("localeAndLanguage", "en");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return locale;
    }

    public static void saveVersionAPI(JSONObject versionObject) {
        try {
            PreferenceManager.preferencePutJSONObject("versionObject", versionObject);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getVersionObject() {
        try {
            return PreferenceManager.preferenceGetJSONObject("versionObject");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void savePortalList(JSONArray portalList) {
        try {
            PreferenceManager.preferencePutJSONArray("portals", portalList);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONArray getPortalList() {
        try {
            return PreferenceManager.preferenceGetJSONArray("portals");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveDefaultPortal(JSONObject portal) {
        try {
            PreferenceManager.preferencePutJSONObject("defaultPortal", portal);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getDefaultPortal() {
        try {
            return PreferenceManager.preferenceGetJSONObject("defaultPortal");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveUserInfo(JSONObject userObj) {
        try {
            PreferenceManager.preferencePutJSONObject("userInfo", userObj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getUserInfo() {
        JSONObject obj = null;
        try {
            Object data = PreferenceManager.preferenceGetJSONObject("userInfo");
            // If the read throws, obj is still null, so the final return yields null.
            obj = (JSONObject) data;
            return obj;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return obj;
    }

    public static void saveSubscriptionInfo(String prefix, JSONObject value) {
        try {
            // The key is the prefix joined with a slash; for example, prefix "abc" is stored under
            // "subscriptionInfo/abc".
            PreferenceManager.preferencePutJSONObject("subscriptionInfo" + "/" + prefix, value);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getSubscriptionInfo(String prefix) {
        try {
            return PreferenceManager.preferenceGetJSONObject("subscriptionInfo" + "/" + prefix);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveDefaultDepartment(JSONObject obj) {
        try {
            PreferenceManager.preferencePutJSONObject("defaultDepartment", obj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getDefaultDepartment() {
        try {
            return PreferenceManager.preferenceGetJSONObject("defaultDepartment");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveSurveysList(List<JSONObject> surveyListObj, String userId, String portalId, String deptId, String query) {
        try {
            // The key joins all four identifiers; for example, user u1, portal p1, dept d1 and
            // query q give "surveyListOwned/u1/p1/d1/q". String concatenation turns a null
            // identifier into "null", and getSurveysList must build the identical key.
            PreferenceManager.preferencePutJSONObjectList("surveyListOwned" + "/" + userId +"/" +portalId +"/" +deptId +"/" +query, surveyListObj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static List<JSONObject> getSurveysList(String userId, String portalId, String deptId, String query) {
        try {
            return PreferenceManager.preferenceGetJSONObjectList("surveyListOwned" +"/"  +userId + "/" + portalId + "/" +deptId + "/" +query);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveSharedSurveys(List<JSONObject> surveyListObj) {
        try {
            // Shared surveys use a single key that is not scoped by user or portal, so each save
            // replaces the previous list.
            PreferenceManager.preferencePutJSONObjectList("surveyListShared", surveyListObj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static List<JSONObject> getSharedSurveysList() {
        try {
            return PreferenceManager.preferenceGetJSONObjectList("surveyListShared");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveSurveyResponseInfo(String surveyId, JSONObject responseObj) {
        try {
            PreferenceManager.preferencePutJSONObject("surveyResponseInfo" + "/" + surveyId, responseObj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getSurveyResponseInfo(String surveyId) {
        try {
            return PreferenceManager.preferenceGetJSONObject("surveyResponseInfo" + "/" + surveyId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveRespVariableInfo(String surveyId, JSONArray vRespArray) {
        try {
            PreferenceManager.preferencePutJSONArray("surveyRespVars" + "/" + surveyId, vRespArray);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONArray getRespVariableInfo(String surveyId) {
        try {
            return PreferenceManager.preferenceGetJSONArray("surveyRespVars" + "/" + surveyId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveSurveyObjectInfo(Context context, String surveyId, JSONObject responseObj) {
        try {
            // Keyed "surveyInfo/" plus surveyId, which getSurveyObjectInfo reads back.
            PreferenceManager.preferencePutJSONObject("surveyInfo" + "/" + surveyId, responseObj);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getSurveyObjectInfo(String surveyId) {
        try {
            return PreferenceManager.preferenceGetJSONObject("surveyInfo" + "/" + surveyId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveSurveyMetaInfo(String surveyId, JSONObject metaData) {
        try {
            // The stored key prefix is "surveyReportMetaList", and getSurveyMetaInfo must use the
            // same one.
            PreferenceManager.preferencePutJSONObject("surveyReportMetaList" + "/" + surveyId, metaData);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getSurveyMetaInfo(String surveyId) {
        try {
            return PreferenceManager.preferenceGetJSONObject("surveyReportMetaList" + "/" + surveyId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void saveOwnerResponse(JSONObject ownerResp) {
        try {
            PreferenceManager.preferencePutJSONObject("ownerInfo", ownerResp);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject getOwnerResp() {
        try {
            return PreferenceManager.preferenceGetJSONObject("ownerInfo");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void clearUserData() {
        try {
            // Preferences are cleared before the delegate reset; if clearing throws,
            // clearAppContextValues is skipped and only the exception is logged.
            PreferenceManager.clearPrefExceptOfflineData();
            ZSurveyDelegate.getInstance().clearAppContextValues();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
