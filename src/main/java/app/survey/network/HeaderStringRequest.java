package app.survey.network;

import kotlin.jvm.internal.Intrinsics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.Charsets;

/**
 * StringRequest that sends a header map supplied by the caller and, when an error carries a
 * response body, replaces the error with one whose message is that body.
 */
public final class HeaderStringRequest extends StringRequest {

    public final HashMap headers;

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            if (volleyError == null) {
                VolleyError volleyError2 = super.parseNetworkError(volleyError);
                Intrinsics.checkNotNullExpressionValue(volleyError2, "parseNetworkError(...)");
                return volleyError2;
            }

            // The replacement error holds only the UTF-8 decoded body as its message, so the
            // status code and networkResponse are no longer available downstream.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null && volleyError.networkResponse.data.length > 0) {
                VolleyError volleyError3 = new VolleyError(new String(volleyError.networkResponse.data, Charsets.UTF_8));
                return volleyError3;
            }

            // No body or an empty body leaves the error unchanged.
            return volleyError;
        } catch (Exception exception) {
            exception.printStackTrace();
            VolleyError volleyError4 = super.parseNetworkError(volleyError);
            Intrinsics.checkNotNullExpressionValue(volleyError4, "parseNetworkError(...)");
            return volleyError4;
        }
    }

    /**
     * The header map is kept by reference, so later changes to it still reach getHeaders.
     */
    public HeaderStringRequest(int i, String url, HashMap headerMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(i, url, listener, errorListener);
        Intrinsics.checkNotNullParameter(headerMap, "headerMap");
        headers = headerMap;
    }
}
