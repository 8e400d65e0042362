/*
 * Attaches a caller-supplied header map to SurveyRequest.EncryptedBodyRequest, which sends the
 * string body and decrypts the reply; getHeaders returns that same map.
 */
package app.survey.network;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EncryptedStringRequest
        extends SurveyRequest.EncryptedBodyRequest {

    public final HashMap headers;

    public EncryptedStringRequest(
            SurveyRequest surveyRequest,
            int method,
            String url,
            String body,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,
            HashMap headerMap
    ) {

        // EncryptedBodyRequest is an inner class, so its constructor has to be called through an
        // outer SurveyRequest instance.
        surveyRequest.super(
                method,
                url,
                body,
                listener,
                errorListener
        );

        headers = headerMap;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }
}
