/*
 * Adds caller-supplied headers to SurveyRequest's JSON-object request, whose parent turns an empty
 * 200 body into an empty object. It also rewrites network errors so that their message is the
 * server's response body. SurveyRequest.sendJsonObject builds it, with that SurveyRequest as the
 * enclosing instance.
 */
package app.survey.network;

import app.logging.LogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeaderJsonRequest extends SurveyRequest.EmptyBodyJsonRequest {

    public final HashMap headers;

    public HeaderJsonRequest(
            SurveyRequest surveyRequest,
            int method,
            String url,
            JSONObject jsonRequest,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,
            HashMap headerMap
    ) {

        surveyRequest.super(
                method,
                url,
                jsonRequest,
                listener,
                errorListener
        );

        headers = headerMap;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {

        // A null volleyError throws inside the try, so the exception is logged and null is
        // returned.
        try {
            // Surface the server's error body as the error message.
            if (volleyError.networkResponse != null
                    && volleyError.networkResponse.data != null) {

                // The new error keeps only the body text, and the original networkResponse and
                // status code are not carried over.
                volleyError = new VolleyError(
                        new String(volleyError.networkResponse.data)
                );
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return volleyError;
    }
}
