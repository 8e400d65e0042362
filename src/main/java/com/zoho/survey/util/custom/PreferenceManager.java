/*
 * Static helpers that read and write app preferences through the editor and preferences supplied
 * by ZSurveyDelegate. Ints, booleans, strings and longs are stored directly, while JSON objects,
 * arrays and lists of objects are stored as their string form and parsed again on read. Each write
 * commits at once. Each method catches and logs its own exceptions, so a failed write is silent
 * and a failed read returns the caller's default, or null for the JSON readers.
 */
package com.zoho.survey.util.custom;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.util.common.JSONUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To Write / Read the data from Preference.
 *
 */
public class PreferenceManager {
    
    /**
     * Taken once, when the class is first loaded, and shared by every method.
     */
    static ZSurveyDelegate appInstance = ZSurveyDelegate.getInstance();

    public static void preferencePutInteger(String prefName ,int value) {
        try {
            // Put and commit use two separate getAppPrefEditor calls, so the value is stored only
            // if both calls return the same editor.
            appInstance.getAppPrefEditor().putInt(prefName, value);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static int preferenceGetInteger(String prefName ,int defValue) {
        try {
            // If the key holds a value of another type, getInt throws ClassCastException, which is
            // logged, and defValue is returned.
            return appInstance.getAppPref().getInt(prefName, defValue);
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return defValue;
    }
    
    public static void preferencePutBoolean(String prefName ,boolean value) {
        try {
            appInstance.getAppPrefEditor().putBoolean(prefName, value);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static boolean preferenceGetBoolean(String prefName ,boolean defValue) {
        try {
            return appInstance.getAppPref().getBoolean(prefName, defValue);
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return defValue;
    }
    
    public static void preferencePutString(String prefName ,String value) {
        try {
            appInstance.getAppPrefEditor().putString(prefName, value);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static String preferenceGetString(String prefName ,String defValue) {
        try {
            return appInstance.getAppPref().getString(prefName, defValue);
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return defValue;
    }
    
    public static void preferencePutJSONObject(String prefName, JSONObject jsonObject) {
        try {
            // A null jsonObject becomes the string "null", which does not parse as a JSONObject,
            // so a later read of this key returns null.
            preferencePutString(prefName, jsonObject + "");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONObject preferenceGetJSONObject(String prefName) {
        try {
            // A null default lets a missing key be told apart from a stored string, and in that
            // case null is returned without parsing.
            String jsonString = preferenceGetString(prefName, null);
            if (jsonString != null) {
                return new JSONObject(jsonString);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static void preferencePutJSONArray(String prefName , JSONArray jsonArray) {
        try {
            // Works the same way as the object writer: the array is stored as its JSON text and
            // parsed back by preferenceGetJSONArray.
            preferencePutString(prefName, jsonArray + "");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static JSONArray preferenceGetJSONArray(String prefName ) {
        try {
            String jsonString = preferenceGetString(prefName, null);
            if(jsonString != null) {
                return new JSONArray(jsonString);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }
    
    public static void preferencePutJSONObjectList(String prefName , List<JSONObject> jsonObject) {
        try {
            // List.toString joins each element's JSON text as "[{...}, {...}]", which is valid
            // JSON array text, so preferenceGetJSONObjectList can read it back as an array.
            preferencePutString(prefName, jsonObject + "");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static List<JSONObject> preferenceGetJSONObjectList(String prefName) {
        try {
            // A missing key or unparsable text gives a null array, so null is returned rather than
            // an empty list.
            JSONArray jsonArray = preferenceGetJSONArray(prefName);
            if(jsonArray != null) {
                // The converted elements are copied into a new ArrayList, which is the list
                // returned to the caller.
                List<JSONObject> jsonObject = new ArrayList<>();
                jsonObject.addAll(JSONUtils.jsonArrayToJSONList(jsonArray));
                return jsonObject;
            }
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }
    
    public static void preferencePutLong(String prefName ,long value) {
        try {
            appInstance.getAppPrefEditor().putLong(prefName, value);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
    
    public static long preferenceGetLong(String prefName ,long defValue) {
        try {
            return appInstance.getAppPref().getLong(prefName, defValue);
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return defValue;
    }

    /**
     * Removing a key that is absent still commits and leaves the other keys unchanged.
     */
    public static void preferenceRemoveKey(String key) {
        try {
            appInstance.getAppPrefEditor().remove(key);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void clearPreferences() {
        try {
            appInstance.getAppPrefEditor().clear();
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void clearPrefExceptInsId() {
        try {
            // The clear is committed first, so the insId written next is not wiped out by it.
            appInstance.getAppPrefEditor().clear().commit();
            // insId is taken from the delegate's field, not from storage, so it must still be set
            // on the delegate when this runs.
            preferencePutString("insId", appInstance.insId);
            appInstance.getAppPrefEditor().commit();
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /*remove the cached user and survey data, keeping the offline data*/
    public static void clearPrefExceptOfflineData() {
        try{
            // Each removal commits separately and catches its own exceptions, so if one key fails
            // to be removed, the remaining keys are still removed. Keys not listed here stay in
            // storage.
            PreferenceManager.preferenceRemoveKey("ZSurveyUserID");
            PreferenceManager.preferenceRemoveKey("versionObject");
            PreferenceManager.preferenceRemoveKey("localeAndLanguage");
            PreferenceManager.preferenceRemoveKey("surveyListOwned");
            PreferenceManager.preferenceRemoveKey("surveyListShared");
            PreferenceManager.preferenceRemoveKey("portals");
            PreferenceManager.preferenceRemoveKey("defaultPortal");
            PreferenceManager.preferenceRemoveKey("defaultDepartment");
            PreferenceManager.preferenceRemoveKey("userInfo");
            PreferenceManager.preferenceRemoveKey("subscriptionInfo");
            PreferenceManager.preferenceRemoveKey("currentTheme");
            PreferenceManager.preferenceRemoveKey("ownerInfo");
            PreferenceManager.preferenceRemoveKey("surveyResponseInfo");
            PreferenceManager.preferenceRemoveKey("surveyReportMetaList");
            PreferenceManager.preferenceRemoveKey("surveyInfo");
            PreferenceManager.preferenceRemoveKey("surveyRespVars");
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
