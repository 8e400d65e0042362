/*
 * Sends a JSON array request through the app's shared Volley queue and delivers either the
 * response, parsed as a JSONArray, or an error to a VolleyJSONArrayCallback. Construction fetches
 * an access token asynchronously. The token callback builds the authorization, cookie and
 * user-agent headers and then calls makeAPICall, which builds and queues the request, so nothing
 * is sent when the fetch fails or the app is logged out. Error bodies are rewrapped as
 * message-only VolleyErrors so VolleyErrorHandler can parse their JSON error codes.
 */
package com.zoho.survey.util.Volley;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.Callback.volley.VolleyJSONArrayCallback;
import com.zoho.survey.util.common.ApiUtils;
import com.zoho.survey.util.common.CookieUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VolleyJSONArraysRequest {

    /**
     * Starts the token fetch; the request is queued later from the token callback, and exceptions
     * thrown while starting are only logged.
     */
    public VolleyJSONArraysRequest(int method, final String url, final JSONArray jsonArray,
                                   final VolleyJSONArrayCallback callback, final String tag) {
        try{
            getHeadersValueAndProceed(method, url, jsonArray, callback, tag);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * A JsonRequest subclass whose body is the array's JSON text and whose result is a JSONArray
     * parsed from the response.
     */
    private class CustomJSONArrayRequest extends JsonRequest<JSONArray> {

        /**
         * Creates a request that uses GET when there is no body and POST otherwise.
         */
        public CustomJSONArrayRequest(String url, JSONArray jsonRequest,
                                      Response.Listener<JSONArray> listener,
                                      Response.ErrorListener errorListener) {
            super(jsonRequest == null ? Method.GET : Method.POST, url,
                    (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        /**
         * Creates a new request.
         *
         * @param method the HTTP method to use
         * @param url URL to fetch the JSON at
         * @param jsonRequest A {@link JSONArray} to post with the request. Null is allowed and
         *                    indicates no parameters will be posted along with request.
         * @param listener Listener to receive the JSON response
         * @param errorListener Error listener, or null to ignore errors
         */
        public CustomJSONArrayRequest(int method, String url, JSONArray jsonRequest,
                                      Response.Listener<JSONArray> listener,
                                      Response.ErrorListener errorListener) {
            // JsonRequest sends this string encoded as UTF-8, with a JSON content type.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset from the Content-Type header; Volley's parser falls
                // back to ISO-8859-1 when none is given.
                String jsonString =
                        new String(
                                response.data, HttpHeaderParser.parseCharset(response.headers));
                // A body that is a JSON object, for example {"status":"ok"}, is not an array, so
                // it ends in a ParseError that reaches callback.onFailure.
                return Response.success(
                        new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
            catch (Exception e){
                // Other failures during parsing are also returned as a ParseError rather than
                // thrown.
                return Response.error(new ParseError(e));
            }
        }
    }

    public void makeAPICall(int method, final String url, final JSONArray requestPayLoad,
                             final VolleyJSONArrayCallback callback, final String tag,
                             final HashMap<String, String> apiHeaders){
        try {
            CookieUtils.customizeCookie(url);
            CustomJSONArrayRequest request = new CustomJSONArrayRequest(method, url, requestPayLoad,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                callback.onSuccess(response);
                            }
                            catch (Exception e){
                                LoggerUtil.logException(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        callback.onFailure(error);
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }
            }) {
                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    try {
                        // Swaps in an error that carries the body, decoded in the platform default
                        // charset, as its message and has no networkResponse, so getErrorMessage
                        // routes it to parseCustomError instead of the status mapping.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            volleyError = error;
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                    return volleyError;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // This map carries no Content-Type; the body type comes from JsonRequest.
                    return apiHeaders;
                }
            };
            // Sets a 10 second initial timeout, retries chosen per method by ApiUtils and the
            // default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(10000,
                    ApiUtils.getMaxRetries(method),
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Fully expires any entry cached under this URL before the request is queued.
            ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
            ZSurveyDelegate.getInstance().addToRequestQueue(request, tag);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    public void getHeadersValueAndProceed(int method, final String url, final JSONArray jsonArray,
                                             final VolleyJSONArrayCallback callback, String tag) {
        try {
            final HashMap<String, String> headerValues = new HashMap<>();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        // Only URLs that pass checkForValidDomain receive the OAuth token; the
                        // cookie and user agent are sent either way.
                        if (ApiUtils.checkForValidDomain(url)) {
                            headerValues.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                        }
                        headerValues.put("Cookie", CookieManager.getInstance().getCookie(url));
                        headerValues.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                        // The request is built only now, once the shared header map is filled,
                        // because getHeaders hands back this map.
                        makeAPICall(method, url, jsonArray, callback, tag, headerValues);
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    try {
                        // This message is plain text, not JSON, so getErrorMessage resolves it to
                        // e_json_error.
                        callback.onFailure(new VolleyError("Token fetch failed: " + iamErrorCodes));
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onAppLoggedOut() {
                    try {
                        // The fixed logged-out message is also not JSON and maps to e_json_error
                        // the same way.
                        callback.onFailure(new VolleyError("User logged out"));
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }
            });
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
}
