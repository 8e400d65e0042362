/*
 * Defines a Volley string request that sends a caller-supplied header map and turns an error
 * response body into the error's message. ErrorUtils.getErrorCodeFromBody relies on that shape,
 * since it parses the message of an error that has no network response.
 */
package app.survey.network;

import kotlin.jvm.internal.Intrinsics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.Charsets;

public final class HeaderStringRequest extends StringRequest {

    public final HashMap headers;

    @Override
    public Map getHeaders() {
        // Returns the same map instance passed to the constructor, so changes made to it before
        // the request runs affect the headers sent.
        return headers;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            if (volleyError == null) {
                VolleyError parsedError = super.parseNetworkError(volleyError);
                Intrinsics.checkNotNullExpressionValue(parsedError, "parseNetworkError(...)");
                return parsedError;
            }

            // A non-empty body replaces the error with a new VolleyError whose message is the body
            // decoded as UTF-8. The new error carries no networkResponse, so the status code is
            // dropped.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null && volleyError.networkResponse.data.length > 0) {
                return new VolleyError(new String(volleyError.networkResponse.data, Charsets.UTF_8));
            }

            return volleyError;
        } catch (Exception exception) {
            exception.printStackTrace();
            VolleyError parsedError = super.parseNetworkError(volleyError);
            Intrinsics.checkNotNullExpressionValue(parsedError, "parseNetworkError(...)");
            return parsedError;
        }
    }

    public HeaderStringRequest(int method, String url, HashMap headerMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        Intrinsics.checkNotNullParameter(headerMap, "headerMap");
        headers = headerMap;
    }
}
