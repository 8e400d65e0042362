/*
 * Static helpers for org.json data: they filter arrays of objects by a case-insensitive substring
 * match on one key, reverse arrays, build and order filter entries, count untrashed questions, and
 * find a portal and a department inside it by id. The methods share no state and none needs
 * another to be called first. Each one catches its own exceptions, logs them through LoggerUtil
 * and returns a fallback instead of throwing: null, false, 0, an empty collection or the input.
 */
package com.zoho.survey.util.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Entries that are not JSON objects are logged and skipped, so [{a},5,{b}] yields [{a},{b}]. A
     * null array gives an empty list.
     */
    public static ArrayList<JSONObject> jsonArrayToJSONList(JSONArray jsonArray) {
        try {
            ArrayList<JSONObject> list = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(jsonArray.getJSONObject(i));
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return null;
        }
    }
    public static boolean isEmptyJSONArr(JSONArray jsonArray) {
        try {
            return jsonArray == null || jsonArray.length() == 0;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return false;
        }
    }

    /**
     * When StringUtils.isEmpty reports searchText empty, jsonList itself is returned unfiltered.
     * getString throws on an object that lacks the key. Because the inner try wraps the whole
     * loop, matching stops at that object and only the matches found before it are returned.
     */
    public static List<JSONObject> searchJSONList(List<JSONObject> jsonList, String key, String searchText) {
        try {
            if (!StringUtils.isEmpty(searchText)) {
                List<JSONObject> filteredList = new ArrayList<>();
                try {
                    for (int i = 0; i < jsonList.size(); i++) {
                        JSONObject object = jsonList.get(i);
                        String arrKey = object.getString(key);
                        if (arrKey.toLowerCase().contains(searchText.toLowerCase())) {
                            filteredList.add(object);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtil.logException(e);
                }
                return filteredList;
            }
            return jsonList;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Matches the same way as searchJSONList, but optString turns a missing key into an empty
     * string, so such objects are just skipped. Only a non-object entry ends the loop early, and
     * earlier matches are kept. Example: "sur" over names "Survey" and "Poll" keeps only the
     * first.
     */
    public static JSONArray searchJSONArray(JSONArray jsonArray, String key, String searchText) {
        try {
            if (!StringUtils.isEmpty(searchText)) {
                JSONArray searchedJsonArray = new JSONArray();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String arrStr = object.optString(key);
                        if (arrStr.toLowerCase().contains(searchText.toLowerCase())) {
                            searchedJsonArray.put(object);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtil.logException(e);
                }
                return searchedJsonArray;
            }
            return jsonArray;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return new JSONArray();
        }
    }

    /**
     * A null array, or one of length 0 or 1, is returned as given. If any entry is not an object,
     * the original array is returned, not a partial copy.
     */
    public static JSONArray reverseJSONArray(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 1) {
                JSONArray reverseArray = new JSONArray();
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    reverseArray.put(jsonArray.getJSONObject(i));
                }
                return reverseArray;
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return jsonArray;
    }

    public static JSONObject getCustomFilterObj(String id, String name) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            object.put("userCreated", true);
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return null;
        }
        return object;
    }

    /**
     * Entries without userCreated=true come first and user-created ones follow, each group keeping
     * its order. Example: [c1,d1,d2,c2] becomes [d1,d2,c1,c2], with d2 marked as the last default.
     */
    public static JSONArray sortFilterArray(JSONArray filterArr) {
        try {
            JSONArray defaultFilterArr = new JSONArray();
            JSONArray customFilterArr = new JSONArray();
            for (int index = 0; index < filterArr.length(); index++) {
                JSONObject filterObj = filterArr.getJSONObject(index);
                if (!filterObj.optBoolean("userCreated")) {
                    defaultFilterArr.put(filterObj);
                } else {
                    customFilterArr.put(filterObj);
                }
            }
            // getJSONObject returns the stored object, so the flag is written onto the object the
            // input array also holds. With no default filters the index is -1, the lookup throws,
            // and filterArr comes back unchanged.
            JSONObject lastDefaultFilter = defaultFilterArr.getJSONObject(defaultFilterArr.length() - 1);
            lastDefaultFilter.put("isLastDefaultFilter", true);
            for (int index = 0; index < customFilterArr.length(); index++) {
                defaultFilterArr.put(customFilterArr.getJSONObject(index));
            }
            return defaultFilterArr;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return filterArr;
        }
    }

    /**
     * A question counts unless trashed is true, so a missing trashed flag still counts it. Any
     * malformed section or question makes the whole result 0, not a partial count.
     */
    public static int getQuestionCount(JSONArray sectionsArr) {
        try {
            int questionCnt = 0;
            for (int index = 0; index < sectionsArr.length(); index++) {
                JSONObject sectionObj = sectionsArr.getJSONObject(index);
                if (sectionObj.has("questions")) {
                    JSONArray questionsArr = sectionObj.getJSONArray("questions");
                    for (int qIndex = 0; qIndex < questionsArr.length(); qIndex++) {
                        JSONObject questionObj = questionsArr.getJSONObject(qIndex);
                        boolean isTrashed = questionObj.optBoolean("trashed");
                        if (!isTrashed) {
                            questionCnt++;
                        }
                    }
                }
            }
            return questionCnt;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return 0;
        }
    }

    /**
     * Returns the first object whose portalId equals portalId, or null. An entry without portalId
     * throws, so the search returns null even if a later entry would match.
     */
    public static JSONObject findPortalObject(JSONArray portalArr, String portalId) {
        try {
            for (int i = 0; i < portalArr.length(); i++) {
                String iPortalId = portalArr.getJSONObject(i).getString("portalId");
                if (iPortalId.equals(portalId)) {
                    return portalArr.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * A null portalObj, such as a failed findPortalObject lookup, returns null. A department
     * without groupUniqueId stops the search the same way.
     */
    public static JSONObject findDepartmentObject(JSONObject portalObj, String groupUniqueId) {
        try {
            if (portalObj != null && portalObj.has("departments")) {
                JSONArray departmentArr = portalObj.getJSONArray("departments");
                for (int i = 0; i < departmentArr.length(); i++) {
                    String iGroupUniqueId = departmentArr.getJSONObject(i).getString("groupUniqueId");
                    if (iGroupUniqueId.equals(groupUniqueId)) {
                        return departmentArr.getJSONObject(i);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }
}
