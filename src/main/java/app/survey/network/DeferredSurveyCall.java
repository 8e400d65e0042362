/*
 * Holds the ten arguments of a survey request and, when invoked, hands them with the invocation's
 * single argument to ApiRequestSender.sendWithHeaders, returning whatever that call returns. The
 * fields are set once in the constructor and only read in invoke, so one instance can be invoked
 * repeatedly with different header maps.
 */
package app.survey.network;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

// Lambda class that passes the received header map on to ApiRequestSender
public final class DeferredSurveyCall implements Function1 {

    public final ApiRequestSender surveyFetcher;

    public final SurveyRequestCallbacks callbacks;

    public final String portalId;

    public final String departmentId;

    public final String surveyId;

    public final String collectorId;

    public final int range;

    public final int limit;

    public final JSONArray questions;

    public final JSONObject settings;

    @Override
    public final Object invoke(final Object object) {
        // The raw Function1 argument is cast to HashMap, so invoking with any other type throws
        // ClassCastException before anything is forwarded.
        return ApiRequestSender.sendWithHeaders(surveyFetcher, callbacks, portalId, departmentId, surveyId, collectorId, range, limit, questions, settings, (HashMap) object);
    }

    public DeferredSurveyCall(ApiRequestSender surveyFetcher, SurveyRequestCallbacks callbacks, String portalId, String departmentId, String surveyId, String collectorId, int range, int limit, JSONArray questions, JSONObject settings) {
        this.surveyFetcher = surveyFetcher;
        this.callbacks = callbacks;
        this.portalId = portalId;
        this.departmentId = departmentId;
        this.surveyId = surveyId;
        this.collectorId = collectorId;
        this.range = range;
        this.limit = limit;
        this.questions = questions;
        this.settings = settings;
    }
}
