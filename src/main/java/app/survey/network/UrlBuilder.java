/*
 * Assembles the survey API endpoint URLs as plain strings by appending path segments and query
 * parameters to a base URL resolved at each call. Most builders start from getBaseUrl, while
 * getOfflinePasswordUrl and getOfflineResponsesUrl read an offlineDomain preference instead.
 * Several builders chain: search and filtered lists extend getSurveysUrl, and the metainfo,
 * language and settings URLs extend getSurveyUrl, so changing those two changes every derived URL.
 * Nothing is cached, so every call reads the app id, context or preference afresh.
 */
package app.survey.network;

import account.AccountHelper;

import com.zoho.survey.util.custom.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import config.ApiConfig;

import android.content.Context;

import com.zoho.survey.ZSurveyDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs of the Survey API.
 * <p>
 * The base URL comes from {@link AccountHelper#getApiBaseUrl(Context, String)}.
 */
public final class UrlBuilder {

    /**
     * Single shared instance; the builder keeps no state between calls.
     */
    public static final UrlBuilder INSTANCE = new UrlBuilder();

    // ---- Parameterized URL builders ----

    public final String getOfflineUrl(boolean isPortal, String portalId, String departmentId, String surveyId, String collectorId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(surveyId, "surveyId");
        Intrinsics.checkNotNullParameter(collectorId, "collectorId");
        // Shared surveys use a path without portal or department, so departmentId is neither
        // checked nor used there. E.g. portal p, department d, survey s and collector c give base
        // + portals/p/departments/d/surveys/s/collectors/c/offline? and the trailing ? leaves room
        // for query parameters.
        return isPortal
                ? getBaseUrl() + "sharedsurveys/" + surveyId + "/collectors/" + collectorId + "/offline?"
                : getBaseUrl() + "portals/" + portalId + "/departments/" + departmentId + "/surveys/" + surveyId + "/collectors/" + collectorId + "/offline?";
    }

    public final String getPortalsUrl() {
        return getBaseUrl() + "portals";
    }

    public final String getSharedSurveysUrl(int range) {
        // range is written as a decimal number, e.g. 20 gives sharedsurveys?range=20.
        return getBaseUrl() + "sharedsurveys?range=" + range;
    }

    public final String getSubscriptionUrl(String portalId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        return getBaseUrl() + "portals/" + portalId + "/subscription";
    }

    public final String getSupportedLanguagesUrl() {
        return getBaseUrl() + "supportedlanguages?";
    }

    public final String getFilteredSurveysUrl(String portalId, String departmentId, int range, String filterParam) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        Intrinsics.checkNotNullParameter(filterParam, "filterParam");
        // getSurveysUrl already ends in ?range=, so the filter is joined with &.
        return getSurveysUrl(portalId, departmentId, range) + encodeFilterBy(filterParam);
    }

    public final String encodeFilterBy(String filterParam) {
        try {
            // URLEncoder uses form encoding, so "my surveys" becomes my+surveys. UTF-8 is a
            // charset every Java runtime must support, so the catch is not reached in practice.
            return "&filterby=" + URLEncoder.encode(filterParam, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // throwUnchecked always throws, so this throw only satisfies the compiler, and the
            // original checked exception propagates unwrapped.
            throw UrlBuilder.<RuntimeException>throwUnchecked(e);
        }
    }

    public final String getSurveysUrl(String portalId, String departmentId, int range) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        return getBaseUrl() + "portals/" + portalId + "/departments/" + departmentId + "/surveys?range=" + range;
    }

    public final String getSearchSurveysUrl(String portalId, String departmentId, int range, String filterParam, String searchString) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        Intrinsics.checkNotNullParameter(filterParam, "filterParam");
        Intrinsics.checkNotNullParameter(searchString, "searchString");
        // Parameters come in the order range, filterby, searchkey, e.g.
        // ...surveys?range=10&filterby=x&searchkey=y.
        return getSurveysUrl(portalId, departmentId, range) + encodeFilterBy(filterParam) + encodeSearchKey(searchString);
    }

    public final String encodeSearchKey(String searchString) {
        try {
            return "&searchkey=" + URLEncoder.encode(searchString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw UrlBuilder.<RuntimeException>throwUnchecked(e);
        }
    }

    public final String getTrashedSurveysUrl(String portalId, String departmentId, int range) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        return getBaseUrl() + "portals/" + portalId + "/departments/" + departmentId + "/trashedsurveys?range=" + range;
    }

    public final String getSurveyUrl(boolean isPortal, String portalId, String departmentId, String surveyId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(surveyId, "surveyId");
        // The shared-survey form needs only surveyId. departmentId is not null-checked here, while
        // the metainfo, language and settings builders below do check it.
        return isPortal
                ? getBaseUrl() + "sharedsurveys/" + surveyId
                : getBaseUrl() + "portals/" + portalId + "/departments/" + departmentId + "/surveys/" + surveyId;
    }

    public final String getMetaInfoUrl(boolean isPortal, String portalId, String departmentId, String surveyId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        Intrinsics.checkNotNullParameter(surveyId, "surveyId");
        return getSurveyUrl(isPortal, portalId, departmentId, surveyId) + "/collectors/metainfo?";
    }

    public final String getTranslatedLanguagesUrl(boolean isPortal, String portalId, String departmentId, String surveyId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        Intrinsics.checkNotNullParameter(surveyId, "surveyId");
        return getSurveyUrl(isPortal, portalId, departmentId, surveyId) + "/translatedlanguages";
    }

    public final String getLanguageSettingsUrl(boolean isPortal, String portalId, String departmentId, String surveyId) {
        Intrinsics.checkNotNullParameter(portalId, "portalId");
        Intrinsics.checkNotNullParameter(departmentId, "departmentId");
        Intrinsics.checkNotNullParameter(surveyId, "surveyId");
        return getSurveyUrl(isPortal, portalId, departmentId, surveyId) + "/settings/display/language";
    }

    public final String getOfflinePasswordUrl() {
        // These offline endpoints use a domain stored in preferences rather than getBaseUrl, and
        // the path is appended with no separator.
        String offlineDomain = PreferenceManager.preferenceGetString("offlineDomain", "");
        return offlineDomain + "public/surveyofflinepassword.do";
    }

    public final String getOfflineResponsesUrl(String uniqueId) {
        Intrinsics.checkNotNullParameter(uniqueId, "uniqueId");
        String offlineDomain = PreferenceManager.preferenceGetString("offlineDomain", "");
        Intrinsics.checkNotNullExpressionValue(offlineDomain, "preferenceGetString(...)");
        return offlineDomain + "api/v1/public/livesurveys/" + uniqueId + "/offlineresponses";
    }

    public final String getUserInfosUrl() {
        return getBaseUrl() + "userinfos";
    }

    public final String getCheckUserLocaleUrl() {
        return getBaseUrl() + "i18n?client=android";
    }

    /**
     * Returns the survey API base URL for the configured app id.
     * Throws when no base URL can be resolved.
     */
    public final String getBaseUrl() {
        // The app id is a static config field read on each call, so a change to it takes effect on
        // the next URL built.
        String appID = ApiConfig.appId;
        String computed = null;
        if (appID != null) {
            Context context = ZSurveyDelegate.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            computed = AccountHelper.getApiBaseUrl(context, appID);
        }
        // A null app id, or a null from AccountHelper, makes this check throw
        // NullPointerException. Every builder based on getBaseUrl then fails rather than returning
        // a URL with null in it.
        Intrinsics.checkNotNull(computed);
        return computed;
    }

    // Rethrows a checked exception as is, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T throwUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
