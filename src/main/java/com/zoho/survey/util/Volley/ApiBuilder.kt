package com.zoho.survey.util.Volley

import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.authentication.getTransformedURL
import com.zoho.survey.constants.SurveyConstants
import com.zoho.survey.util.custom.PreferenceManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * To maintain all APIs of the project at one place and also to build it according to the conditions.
 */
object ApiBuilder {

    /**
     * To get domain based survey API URL.
     *
     * @return Survey api url.
     */
    fun getsurveyAPIURL(): String {
        // The !! throws if the constant or the transformed result is null, so no builder here
        // returns a URL containing "null". Every path below is appended directly, with no
        // separator, so this base must end with "/".
        return SurveyConstants.zs_SURVEY_API_URL?.let { getTransformedURL(ZSurveyDelegate.getContext(), it) }!!
    }

    /**
     * For getting dynamic locale url
     *
     * @return
     */
    fun getCheckUserLocaleUrl(): String {
        return "${getsurveyAPIURL()}i18n?client=android"
    }

    /**
     * Endpoint for Survey creation @return
     *
     * @param portalId
     * @param departmentId
     * @return
     */
    fun getCreateSurveyUrl(portalId: String, departmentId: String): String {
        return "${getsurveyAPIURL()}portals/$portalId/departments/$departmentId/surveys"
    }

    /**
     * url for requesting survey information
     *
     * @param isShared
     * @param portalId
     * @param departmentId
     * @param surveyId
     * @return
     */
    fun getSurveyURL(isShared: Boolean, portalId: String, departmentId: String?, surveyId: String): String {
        // Shared surveys are addressed by surveyId alone, and portalId and departmentId are
        // ignored. Example: isShared=false, portal "p1", department "d2", survey "s3" gives base +
        // "portals/p1/departments/d2/surveys/s3". A null departmentId would be written as the text
        // "null".
        return if (isShared) {
            "${getsurveyAPIURL()}sharedsurveys/$surveyId"
        } else {
            "${getsurveyAPIURL()}portals/$portalId/departments/$departmentId/surveys/$surveyId"
        }
    }

    /**
     * Offline URL of a collector
     *
     * @return
     */
    fun getOfflineURL(
        isShared: Boolean,
        portalId: String,
        departmentId: String?,
        surveyId: String,
        collectorId: String
    ): String {
        // The trailing "?" lets callers append query parameters directly.
        return if (isShared)
            "${getsurveyAPIURL()}sharedsurveys/$surveyId/collectors/$collectorId/offline?"
        else
            "${getsurveyAPIURL()}portals/$portalId/departments/$departmentId/surveys/$surveyId/collectors/$collectorId/offline?"
    }

    /**
     * to get offline Password
     *
     * @return
     */
    fun getOfflinePasswordURL(): String {
        // Built from the stored offlineDomain rather than the survey API base, so that stored
        // value must end with "/".
        return "${PreferenceManager.preferenceGetString("offlineDomain", "")}public/surveyofflinepassword.do"
    }

    /**
     * To get CacheUrls
     *
     * @param uniqueId
     * @return
     */
    fun getCacheUrls(uniqueId: String, isNative: Boolean): String {
        // uniqueId is inserted without encoding, so it must already be URL-safe. isNative is
        // written as "true" or "false".
        return "${PreferenceManager.preferenceGetString("offlineDomain", "")}public/getserviceworker.do?uniqueid=$uniqueId&isnativeapp=$isNative"
    }

    /**
     * To get Offlineurl to upload the responses
     *
     * @param uniqueId
     * @return
     */
    fun getUploadResponsedURL(uniqueId: String): String {
        // The !! throws if the preference lookup yields null.
        val domain = PreferenceManager.preferenceGetString("offlineDomain", "")!!
        return "${domain}api/v1/public/livesurveys/$uniqueId/offlineresponses"
    }

    /**
     * to get empty trash url
     *
     * @param isShared
     * @param portalId
     * @param departmentId
     * @param surveyId
     * @return
     */
    fun getEmptyTrashURL(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        // Per-survey endpoints build on getSurveyURL, so they follow the same shared or portal
        // path choice.
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/trasheditems"
    }

    /**
     * To get restore trash url
     *
     * @param isShared
     * @param portalId
     * @param departmentId
     * @param surveyId
     * @return
     */
    fun getRestoreTrashURL(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/trasheditems/restore"
    }

    /**
     * To get Searchfiltered list Url
     *
     * @param portalId
     * @param departmentId
     * @param limit
     * @param filterParam
     * @param searchString
     * @return
     */
    @Throws(UnsupportedEncodingException::class)
    fun getSurveySearchFilteredListUrl(
        portalId: String, departmentId: String, limit: Int,
        filterParam: String, searchString: String
    ): String {
        // getSurveyListUrl already opens the query with "?range=", so filter and search are joined
        // with "&". Example: limit 20, filter "a b", search "x&y" gives
        // "...surveys?range=20&filterby=a+b&searchkey=x%26y".
        val surveyUrl = getSurveyListUrl(portalId, departmentId, limit)
        return surveyUrl + getFilterBy(filterParam) + getSearchBy(searchString)
    }

    /**
     * to get shared Survey List
     *
     * @param limit
     * @return
     */
    fun getSharedSurveyListURL(limit: Int): String {
        return "${getsurveyAPIURL()}sharedsurveys?range=$limit"
    }

    /**
     * Get Search filtered Url
     *
     * @param portalId
     * @param departmentId
     * @param limit
     * @param filterParam
     * @return
     */
    @Throws(UnsupportedEncodingException::class)
    fun getSurveyFilteredListUrl(portalId: String, departmentId: String, limit: Int, filterParam: String): String {
        return "${getSurveyListUrl(portalId, departmentId, limit)}${getFilterBy(filterParam)}"
    }

    /**
     * Get the FilterBy
     *
     * @param filterParam
     * @return
     */
    @Throws(UnsupportedEncodingException::class)
    private fun getFilterBy(filterParam: String): String {
        // URLEncoder uses form encoding, so spaces become "+". The leading "&" is only valid after
        // a URL that already has a query.
        return "&filterby=${URLEncoder.encode(filterParam, "utf-8")}"
    }

    /**
     * To get SearchBy
     *
     * @param searchString
     * @return
     */
    @Throws(UnsupportedEncodingException::class)
    private fun getSearchBy(searchString: String): String {
        return "&searchkey=${URLEncoder.encode(searchString, "utf-8")}"
    }

    /**
     * Endpoint to get list of Surveys
     *
     * @param portalId
     * @param departmentId
     * @param limit
     * @return
     */
    fun getSurveyListUrl(portalId: String, departmentId: String, limit: Int): String {
        return "${getsurveyAPIURL()}portals/$portalId/departments/$departmentId/surveys?range=$limit"
    }

    /**
     * Endpoint for Trashed Url
     *
     * @param portalId
     * @param departmentId
     * @param limit
     * @return
     */
    fun getSurveyTrashedUrl(portalId: String, departmentId: String, limit: Int): String {
        return "${getsurveyAPIURL()}portals/$portalId/departments/$departmentId/trashedsurveys?range=$limit"
    }

    /**
     * endpoint for get List of Portals
     *
     * @return
     */
    fun getPortalsURL(): String {
        return "${getsurveyAPIURL()}portals"
    }

    /**
     * Endpoint for User Information
     *
     * @return
     */
    fun getUserInfoURL(): String {
        return "${getsurveyAPIURL()}userinfos"
    }

    /**
     * endpoint for Get Plan information
     *
     * @param portalId
     * @return
     */
    fun getSubscriptionURL(portalId: String): String {
        return "${getsurveyAPIURL()}portals/$portalId/subscription"
    }

    /**
     * subscription details for shared
     *
     * @param surveyId
     * @return
     */
    fun getSharedSubscriptionURL(surveyId: String): String {
        return "${getsurveyAPIURL()}sharedsurveys/$surveyId/subscription"
    }

    fun getRespondentVariablesUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/respondentvariables"
    }

    fun getSurveyRespondentRepresentationUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String,
        viewId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/reports/trendreports/$viewId/respondent/representation"
    }

    fun getSurveyOwnerUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/owner"
    }

    fun getCollectorMetaUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        // The trailing "?" lets callers append query parameters directly.
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/collectors/metainfo?"
    }

    fun getTranslatedLangUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/translatedlanguages"
    }

    fun getLangDispSettingsUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/settings/display/language"
    }

    fun getSurveyPublishedUrl(
        isShared: Boolean,
        portalId: String,
        departmentId: String,
        surveyId: String
    ): String {
        return "${getSurveyURL(isShared, portalId, departmentId, surveyId)}/collectors"
    }

    fun getSupportedLangUrl(): String {
        // The trailing "?" lets callers append query parameters directly.
        return "${getsurveyAPIURL()}supportedlanguages?"
    }

}
