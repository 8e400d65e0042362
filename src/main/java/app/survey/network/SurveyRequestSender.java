package app.survey.network;

import callback.ResponseCallback;

import app.logging.CookieUtils;
import app.logging.LogUtils;
import app.logging.SurveyHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zoho.survey.ZSurveyDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This Class will send Request with the given parameter
 * </p>
 *
 */
public class SurveyRequestSender {

    /**
     * <p>This is the Constructor of SurveyRequestSender class.
     * <br>This will send Request with the given parameter
     * </p>
     *
     * @param methodCode
     *                Type of the Method
     * @param url
     *                URL for the Request
     * @param responseCallback
     *                ResponseCallback for the Request
     * @param tag
     *                tag for the Request
     * @param contentType
     *                ContentType of the Request
     * @param params
     *                Parameter of the Request
     */
    public SurveyRequestSender(final int methodCode, final String url, final ResponseCallback responseCallback,
                               final String tag, final String contentType, final HashMap<String, String> params) {
        // An empty cookie string means no Cookie header is sent. Failures are logged and never
        // thrown to the caller.
        try {
            this.sendRequest(methodCode, url, responseCallback, tag, contentType, params, "");
        } catch (final Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * <p>This Method will send Request with the given parameter
     * </p>
     *
     * @param methodCode
     *                Type of the Method
     * @param url
     *                URL for the Request
     * @param responseCallback
     *                ResponseCallback for the Request
     * @param tag
     *                tag for the Request
     * @param contentType
     *                ContentType of the Request
     * @param params
     *                Parameter of the Request
     * @param cookies
     *                value of the Cookie header
     */
    public void sendRequest(final int methodCode, final String url, final ResponseCallback responseCallback,
                            final String tag, final String contentType, final HashMap<String, String> params, final String cookies) {
        try {
            CookieUtils.acceptCookies(url);
            // Each listener logs exceptions thrown by the callback so that they stay inside the
            // listener.
            StringRequest stringRequest = new StringRequest(methodCode, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        responseCallback.onSuccess(response);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    try {
                        responseCallback.onError(volleyError);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return contentType;
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Only a non-empty cookie string adds a Cookie header. An empty string sends
                    // no headers at all.
                    if (!"".equals(cookies))
                        headers.put("Cookie", cookies);
                    return headers;
                }

                @Override
                public VolleyError parseNetworkError(VolleyError volleyError) {
                    try {
                        // The body is decoded with the platform default charset. The new error
                        // keeps only this text as its message and has no networkResponse, which is
                        // the shape ErrorUtils.getErrorCodeFromBody expects.
                        if ( volleyError.networkResponse != null && volleyError.networkResponse.data != null && new String(volleyError.networkResponse.data).length() > 0) {
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Without a body, or if the rewrite throws, the original error is returned.
                    return volleyError;
                }
            };
            // This is the first timeout of each attempt. With the default backoff multiplier of 1
            // it doubles on every retry: 10 s, then 20 s, then 40 s.
            int timeout = 10000;
            // The retry count is whatever SurveyHelper.getMaxRetries returns for the method code.
            RetryPolicy policy = new DefaultRetryPolicy(timeout, SurveyHelper.getMaxRetries(methodCode), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // Drop any cached response for this URL before sending
            ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
            ZSurveyDelegate.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
