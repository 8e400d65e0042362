/*
 * Turns JSON server responses into app model lists and plain strings, and saves or loads a survey
 * list through PreferenceManager. getArrayListForJSONArr turns a JSONArray into a list of
 * JSONObjects, and the loader reuses it after rebuilding the array from the stored text. Both
 * store methods write the same "survey_list" key, so whichever runs last decides what the loader
 * returns. Some parsers throw JSONException when a required field is missing or has the wrong
 * type, while others fall back to opt defaults.
 */
package com.zoho.survey.util.common

import com.zoho.survey.activity.model.Collector
import com.zoho.survey.activity.model.LangInfo
import com.zoho.survey.activity.model.OfflineSettingsInfo
import com.zoho.survey.util.custom.PreferenceManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZSRespParser {

    /**
     * Keeps the element order and throws JSONException if any element is not a JSON object.
     */
    @Throws(JSONException::class)
    fun getArrayListForJSONArr(jsonArr: JSONArray): ArrayList<JSONObject> {
        val surveyInfoListArr = ArrayList<JSONObject>()
        val numSurveyObj = jsonArr.length()

        for (i in 0 until numSurveyObj) {
            val currentSurveyObj = jsonArr.getJSONObject(i)
            surveyInfoListArr.add(currentSurveyObj)
        }
        return surveyInfoListArr
    }

    fun storeGuestSurveyInfoInArrList(listArr: ArrayList<JSONObject>) {
        try {
            // The list's string form is its objects' JSON joined by ", " inside brackets, for
            // example "[]" for an empty list, which JSONArray can parse back.
            PreferenceManager.preferencePutString("survey_list", listArr.toString())
        }catch (e: Exception){

        }
    }

    /**
     * Returns an empty list when nothing is stored or the stored text fails to parse, because
     * every exception is caught here.
     */
    fun getGuestSurveyInfoArrList(): ArrayList<JSONObject> {
        val finalArr = ArrayList<JSONObject>()
        try {
            val jsonStrArr = PreferenceManager.preferenceGetString("survey_list", "")

            if (jsonStrArr != "") {
                val jsonFinalArr = JSONArray(jsonStrArr)
                return this.getArrayListForJSONArr(jsonFinalArr)
            }
        }catch (e: Exception){

        }

        return finalArr
    }

    fun storeSurveyInfoInArrList(listArr: ArrayList<JSONObject>) {
        try {
            PreferenceManager.preferencePutString("survey_list", listArr.toString())
        }catch (e: Exception){

        }
    }

    /**
     * For a defaultLangCode of "en", only elements whose lang is exactly "en" get isDefault set;
     * all others keep the LangInfo default.
     */
    @Throws(JSONException::class)
    fun parseTranslatedLang(responseObj: JSONArray, defaultLangCode: String): ArrayList<LangInfo> {
        val langInfoArr = ArrayList<LangInfo>()
        val numLangObj = responseObj.length()
        for (i in 0 until numLangObj) {
            val langInfo = LangInfo()
            val currentLangObj = responseObj.getJSONObject(i)

            // org.json's get throws JSONException for a missing key instead of returning null, so
            // every element must carry lang, word and translateId or the whole parse aborts.
            if (currentLangObj.get("lang") != null) {
                langInfo.code = currentLangObj.getString("lang")

                if (langInfo.code == defaultLangCode)
                    langInfo.isDefault = true
            }

            if (currentLangObj.get("word") != null)
                langInfo.name = currentLangObj.getString("word")

            if (currentLangObj.get("translateId") != null)
                langInfo.langId = currentLangObj.getString("translateId")

            langInfoArr.add(langInfo)
        }


        return langInfoArr
    }


    @Throws(JSONException::class)
    fun parseCollectorMetaInfo(responseObj: JSONArray): ArrayList<Collector> {

        val collectorInfo = ArrayList<Collector>()

        for (i in 0 until responseObj.length()) {
            val currentCollectorObj = responseObj.getJSONObject(i)
            // optBoolean is true only for boolean true or the text "true" in any case, so
            // {"status":"open"} is kept with status false.
            val status = currentCollectorObj.optBoolean("status")


            // Only collectors whose status text is "closed" are dropped; a missing status reads as
            // "" and is kept.
            if (currentCollectorObj.optString("status") != "closed") {
                val currentCollector = Collector()
                currentCollector.collectorId = currentCollectorObj.optString("id")
                currentCollector.uniqueId = currentCollectorObj.optString("uniqueid")
                currentCollector.name = currentCollectorObj.optString("name")
                currentCollector.uniqueURL = currentCollectorObj.optString("uniqueURL")
                currentCollector.status = status
                collectorInfo.add(currentCollector)
            }
        }
        return collectorInfo
    }

    @Throws(JSONException::class)
    fun parseLangSettings(responseObj: JSONObject): String {
        // A missing "settings" or "lang" reaches the "" return.
        if (responseObj.opt("settings") != null) {
            // Throws JSONException if settings is present but is not an object.
            val settings = responseObj.getJSONObject("settings")

            if (settings.opt("lang") != null) {
                return settings.optString("lang")
            }
        }
        return ""
    }

    fun parseLangDisplayType(responseObj: JSONObject): String {
        // Returns "" when languageSelection is absent.
        val languageSelectionType = responseObj.optString("languageSelection", "")

        return languageSelectionType
    }

    fun parseModifiedTimeInfo(responseObj: JSONObject): String {
        // Returns "" when modifiedDate is absent.
        return responseObj.optString("modifiedDate")
    }

    @Throws(JSONException::class)
    fun parseOfflineSettingsInfo(responseObj: JSONObject): ArrayList<OfflineSettingsInfo> {
        val offlineSettingsArr = ArrayList<OfflineSettingsInfo>()
        // A missing "collectors" array, or any collector without an offlineInfo object, throws
        // JSONException and loses the whole result.
        val collectorsArr = responseObj.getJSONArray("collectors")
        val numCollector = collectorsArr.length()

        for (i in 0 until numCollector) {
            val currentCollectorObj = collectorsArr.getJSONObject(i)
            val offlineInfo = currentCollectorObj.getJSONObject("offlineInfo")
            val settingsInfo = OfflineSettingsInfo()
            settingsInfo.isOfflineModeEnabled = offlineInfo.optBoolean("offlineEnabled")
            settingsInfo.collectorId = currentCollectorObj.optString("id")
            settingsInfo.isAutoUploadEnabled = offlineInfo.optBoolean("autoUploadEnabled")
            settingsInfo.isKioskEnabled = offlineInfo.optBoolean("kioskEnabled")
            // Missing or non-numeric values read as 0.
            settingsInfo.idleWaitTime = offlineInfo.optInt("idleWaitTime")
            settingsInfo.refreshTime = offlineInfo.optInt("refreshTime")
            settingsInfo.passwordLength = offlineInfo.optInt("passwordLength")
            // Starts at home_page, so any value other than the two recognised ones, including a
            // missing one, ends as home_page.
            settingsInfo.initialPage = "home_page"
            if (offlineInfo.optString("initialPage") == "survey_start_page") {
                settingsInfo.initialPage = "survey_start_page"
            } else if (offlineInfo.optString("initialPage") == "home_page") {
                settingsInfo.initialPage = "home_page"
            }


            // When there is no restriction object, requiresLocation keeps whatever value
            // OfflineSettingsInfo starts with.
            if(currentCollectorObj.optJSONObject("restriction") != null){
                val restictionObj = currentCollectorObj.getJSONObject("restriction")
                restictionObj.optBoolean("collectGeoLocation")
                settingsInfo.requiresLocation = restictionObj.optBoolean("collectGeoLocation")
            }
            offlineSettingsArr.add(settingsInfo)
        }

        return offlineSettingsArr
    }


}
