/*
 * Typed accessors over PreferenceManager for portal, department, user, subscription, version,
 * survey-list and locale data, each bound to a fixed key or to a key built from its arguments.
 * Getters return null, or "en" for the locale, when the read throws. Setters log failures and drop
 * them. clearSession wipes all preferences and then resets the application session.
 */
package app.logging;

import com.zoho.survey.ZSurveyDelegate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zoho.survey.util.custom.PreferenceManager;

public abstract class PreferenceStore {

    /**
     * The "defaultPortal" key is shared with setDefaultPortal; a thrown read gives null.
     */
    public static JSONObject getDefaultPortal() {
        try {
            return PreferenceManager.preferenceGetJSONObject("defaultPortal");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static void setDefaultPortal(JSONObject portalInfo) {
        try {
            PreferenceManager.preferencePutJSONObject("defaultPortal", portalInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static JSONObject getDefaultDepartment() {
        try {
            return PreferenceManager.preferenceGetJSONObject("defaultDepartment");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static void setDefaultDepartment(JSONObject departmentInfo) {
        try {
            PreferenceManager.preferencePutJSONObject("defaultDepartment", departmentInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Portals are kept as one JSON array under "portals"; a thrown read gives null.
     */
    public static JSONArray getPortals() {
        try {
            return PreferenceManager.preferenceGetJSONArray("portals");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static void setPortals(JSONArray portals) {
        try {
            PreferenceManager.preferencePutJSONArray("portals", portals);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static JSONObject getUserInfo() {
        try {
            return PreferenceManager.preferenceGetJSONObject("userInfo");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static void setUserInfo(JSONObject userInfo) {
        try {
            PreferenceManager.preferencePutJSONObject("userInfo", userInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The key is scoped per organisation: orgId "42" reads "subscriptionInfo/42". A null orgId
     * reads "subscriptionInfo/null" through string concatenation.
     */
    public static JSONObject getSubscriptionInfo(String orgId) {
        try {
            return PreferenceManager.preferenceGetJSONObject("subscriptionInfo/" + orgId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Uses the same key scheme as getSubscriptionInfo, so each orgId has its own entry.
     */
    public static void setSubscriptionInfo(String orgId, JSONObject subscriptionInfo) {
        try {
            PreferenceManager.preferencePutJSONObject("subscriptionInfo/" + orgId, subscriptionInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void setVersionObject(JSONObject versionObject) {
        try {
            PreferenceManager.preferencePutJSONObject("versionObject", versionObject);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static JSONObject getVersionObject() {
        try {
            return PreferenceManager.preferenceGetJSONObject("versionObject");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * The key joins the four parts with "/". For example, query "all", uniqueId "u1", orgId "42"
     * and username "user" read "surveyListOwned/all/u1/42/user". A null part shows up as "null" in
     * the key.
     */
    public static List getOwnedSurveyList(String query, String uniqueId, String orgId, String username) {
        try {
            return PreferenceManager.preferenceGetJSONObjectList("surveyListOwned/" + query + "/" + uniqueId + "/" + orgId + "/" + username);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * The list comes first here. The four key parts must match those given to getOwnedSurveyList
     * to reach the same entry.
     */
    public static void setOwnedSurveyList(List list, String query, String uniqueId, String orgId, String username) {
        try {
            PreferenceManager.preferencePutJSONObjectList("surveyListOwned/" + query + "/" + uniqueId + "/" + orgId + "/" + username, list);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unlike the owned list, this one sits under a single fixed key, with no query, organisation
     * or user scoping.
     */
    public static List getSharedSurveyList() {
        try {
            return PreferenceManager.preferenceGetJSONObjectList("surveyListShared");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static void setSharedSurveyList(List list) {
        try {
            PreferenceManager.preferencePutJSONObjectList("surveyListShared", list);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Appending "" turns a null argument into the text "null", so a null code is stored as "null"
     * rather than removed.
     */
    public static void setLocaleAndLanguage(String localeAndLanguage) {
        try {
            PreferenceManager.preferencePutString("localeAndLanguage", localeAndLanguage + "");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * "en" is returned both when the key is absent, since it is passed as the default, and when
     * the read throws.
     */
    public static String getLocaleAndLanguage() {
        String localeAndLanguage = "en";
        try {
            localeAndLanguage = PreferenceManager.preferenceGetString("localeAndLanguage", "en");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return localeAndLanguage;
    }

    /**
     * Stored under "ZSurveyUserID"; no reader for this key is defined in this class.
     */
    public static void setUserId(String userId) {
        try {
            PreferenceManager.preferencePutString("ZSurveyUserID", userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Preferences are cleared before the session reset, in the same try. If clearing throws, the
     * reset is skipped.
     */
    public static void clearSession() {
        try {
            PreferenceManager.clearPreferences();
            ZSurveyDelegate.getInstance().resetSession();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
