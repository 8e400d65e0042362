/*
 * Uploads a byte array as a PNG through the app's shared Volley queue and hands the raw response
 * bytes, or an error, to a VolleyFileCallback. The constructor starts an asynchronous access-token
 * fetch. Headers are built in the token callback, and only then does makeAPICall queue the
 * request, so a failed fetch or a logged-out state reports failure without sending anything.
 * Server error bodies are rewrapped as VolleyError messages so VolleyErrorHandler can read their
 * JSON error codes. The instance keeps no fields; all state travels through parameters and
 * captured locals.
 */
package com.zoho.survey.util.Volley;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.Callback.volley.VolleyFileCallback;
import com.zoho.survey.util.common.ApiUtils;
import com.zoho.survey.util.common.CookieUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

public class VolleyFileRequest {

    /**
     * The work may finish after the constructor returns, in the token callback; an exception
     * thrown while starting is logged, not rethrown.
     */
    public VolleyFileRequest(int method, String fileName, String url, final byte[] mRequestBody,
                             final VolleyFileCallback callback, String tag) {
        try{
            getHeadersValueAndProceed(method, fileName, url, mRequestBody, callback, tag);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * A request whose result is the unparsed response body.
     */
    private class CustomFileRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;
        private final byte[] mRequestBody;
        /**
         * Set from the response during parsing, and null until a response arrives.
         */
        public Map<String, String> responseHeaders;

        public CustomFileRequest(int method, String url, byte[] requestBody,
                                 Response.Listener<byte[]> listener,
                                 Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            // Turns caching off so each upload goes to the network rather than being answered from
            // Volley's cache.
            setShouldCache(false);
            mListener = listener;
            mRequestBody = requestBody;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            try {
                // save response header for future reference
                responseHeaders = response.headers;
                return Response.success(response.data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public byte[] getBody() {
            try {
                // A null body means the request is sent without one.
                return mRequestBody != null ? mRequestBody : null;
            }
            catch (Exception e){
                LoggerUtil.logException(e);
            }
            return null;
        }
    }

    public void makeAPICall(int method, final String url, final byte[] mRequestBody,
                             final VolleyFileCallback callback, String tag,
                             final HashMap<String, String> apiHeaders){
        try {
            CookieUtils.customizeCookie(url);
            CustomFileRequest request = new CustomFileRequest(method, url, mRequestBody,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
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
                        // Replaces the error with a plain VolleyError whose message is the body
                        // decoded in the platform default charset. The new error has no
                        // networkResponse, so getErrorMessage skips status mapping and parses the
                        // body as JSON.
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
                    // Returns the map built in the token callback, including the PNG content type
                    // and the disposition.
                    return apiHeaders;
                }
            };
            // Sets a 10 second initial timeout, a method-dependent retry count from ApiUtils and
            // Volley's default backoff multiplier.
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

    public void getHeadersValueAndProceed(int method, final String fileName, final String url, final byte[] mRequestBody,
                                            final VolleyFileCallback callback, String tag) {
        try {
            final HashMap<String, String> headerValues = new HashMap<>();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        // The OAuth header is added only for URLs that pass checkForValidDomain;
                        // other URLs still get the cookie and user agent.
                        if (ApiUtils.checkForValidDomain(url)) {
                            headerValues.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                        }
                        headerValues.put("Cookie", CookieManager.getInstance().getCookie(url));
                        headerValues.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                        headerValues.put("Content-Type", "image/png");
                        // With fileName "logo" this yields filename="logo.png"; the .png suffix is
                        // always appended.
                        headerValues.put("Content-Disposition", "form-data; name=\"image_file\"; filename=\"" + fileName + ".png\"");

                        // The request is sent only after the headers are complete, since
                        // getHeaders returns this same map.
                        makeAPICall(method, url, mRequestBody, callback, tag, headerValues);
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    try {
                        callback.onFailure(new VolleyError(String.valueOf(iamErrorCodes)));
                    }
                    catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onAppLoggedOut() {
                    try {
                        // This message is not JSON, so VolleyErrorHandler.getErrorMessage maps it
                        // to e_json_error.
                        callback.onFailure(new VolleyError("App logged out"));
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
