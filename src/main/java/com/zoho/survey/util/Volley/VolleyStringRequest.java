/*
 * Sends requests that return a string through the shared Volley queue, in two modes picked by the
 * constructor. The four-argument constructor fetches an access token, builds auth, cookie and
 * user-agent headers, and sends through makeAPICall. The other two constructors skip the token
 * step and send form parameters with a caller-chosen content type and an optional cookie, through
 * getHeadersValueAndProceedForPublicAPI. In both modes the response text goes to the callback's
 * onSuccess, and an error with a non-empty body reaches onFailure as a VolleyError carrying that
 * text.
 */
package com.zoho.survey.util.Volley;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.Callback.volley.VolleyStringCallback;
import com.zoho.survey.util.common.ApiUtils;
import com.zoho.survey.util.common.CookieUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

public class VolleyStringRequest {

    /**
     * <h1>VolleyStringRequest</h1>
     * To make API call using volley
     * @param method int - POST, GET, PUT, PATCH, DELETE
     * @param url String - URL
     * @param stringCallback VolleyStringCallback
     * @param tag String
     */
    public VolleyStringRequest(int method, String url, VolleyStringCallback stringCallback, String tag) {
        try {
            getHeadersValueAndProceed(method, url, stringCallback, tag);
        } catch (Exception volleyStringRequestException) {
            LoggerUtil.logException(volleyStringRequestException);
        }
    }

    /**
     * <h1>VolleyStringRequest</h1>
     * To make API call using volley
     * @param method int - POST, GET, PUT, PATCH, DELETE
     * @param url String - URL
     * @param stringCallback VolleyStringCallback
     * @param tag String
     * @param content_type String
     * @param params HashMap<String, String> The parameters for request
     */
    public VolleyStringRequest(int method, String url, VolleyStringCallback stringCallback, String tag, String content_type, HashMap<String, String> params) {
        try {
            // An empty cookie string means the request is sent without a Cookie header.
            getHeadersValueAndProceedForPublicAPI(method, url, stringCallback, tag, content_type, params, "");
        } catch (Exception volleyStringRequestException) {
            LoggerUtil.logException(volleyStringRequestException);
        }
    }

    /**
     * <h1>VolleyStringRequest</h1>
     * To make API call using volley
     * @param method int - POST, GET, PUT, PATCH, DELETE
     * @param url String - URL
     * @param stringCallback VolleyStringCallback
     * @param tag String
     * @param content_type String
     * @param params HashMap<String, String> The parameters for request
     * @param cookie String
     */
    public VolleyStringRequest(int method, String url, VolleyStringCallback stringCallback, String tag, String content_type, HashMap<String, String> params, String cookie) {
        try {
            getHeadersValueAndProceedForPublicAPI(method, url, stringCallback, tag, content_type, params, cookie);
        } catch (Exception volleyStringRequestException) {
            LoggerUtil.logException(volleyStringRequestException);
        }
    }

    /**
     * Expects apiHeaders to be filled already; sets a 10000 ms timeout with a retry count chosen
     * by method, expires any cached entry for the URL, then queues under tag.
     */
    public void makeAPICall(int method, String url, VolleyStringCallback callback, String tag, HashMap<String, String> apiHeaders) {
        try {
            CookieUtils.customizeCookie(url);
            StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        callback.onSuccess(response);
                    } catch (Exception onResponseException) {
                        LoggerUtil.logException(onResponseException);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        callback.onFailure(error);
                    } catch (Exception onErrorResponseException) {
                        LoggerUtil.logException(onErrorResponseException);
                    }
                }
            }) {
                @Override
                protected VolleyError parseNetworkError(VolleyError networkError) {
                    try {
                        // Only a non-empty error body replaces the error: a 400 with body "bad"
                        // reaches onFailure as VolleyError("bad") with no networkResponse, while
                        // an empty body keeps Volley's original error with its status code.
                        if ((networkError.networkResponse != null) && (networkError.networkResponse.data != null) && (new String(networkError.networkResponse.data).length() > 0)) {
                            networkError = new VolleyError(new String(networkError.networkResponse.data));
                        }
                    } catch (Exception parseNetworkErrorException) {
                        LoggerUtil.logException(parseNetworkErrorException);
                    }
                    return networkError;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The map was filled in the token callback before this request was built.
                    return apiHeaders;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
            ZSurveyDelegate.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception makeAPICallException) {
            LoggerUtil.logException(makeAPICallException);
        }
    }

    /**
     * No token is fetched on this path, so no Authorization or User-agent header is set; the only
     * possible header is the caller's cookie.
     */
    public void getHeadersValueAndProceedForPublicAPI(int method, String url, VolleyStringCallback callback, String tag, String content_type, HashMap<String, String> params, String cookie) {
        try {
            CookieUtils.customizeCookie(url);
                StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            callback.onSuccess(response);
                        } catch (Exception onResponseException) {
                            LoggerUtil.logException(onResponseException);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            callback.onFailure(error);
                        } catch (Exception onErrorResponseException) {
                            LoggerUtil.logException(onErrorResponseException);
                        }
                    }
                }) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError networkError) {
                        try {
                            if ((networkError.networkResponse != null) && (networkError.networkResponse.data != null) && (new String(networkError.networkResponse.data).length() > 0)) {
                                networkError = new VolleyError(new String(networkError.networkResponse.data));
                            }
                        } catch (Exception parseNetworkErrorException) {
                            LoggerUtil.logException(parseNetworkErrorException);
                        }
                        return networkError;
                    }

                    @Override
                    public String getBodyContentType() {
                        // The declared type replaces StringRequest's default form type, but
                        // Volley's getBody still builds the body from getParams with form URL
                        // encoding.
                        return content_type;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley sends the params only for methods that carry a body, such as
                        // POST, PUT and PATCH; null or empty params mean no body.
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> param = new HashMap<>();
                        // Any cookie other than the empty string is sent as given; the WebView
                        // CookieManager is not consulted here.
                        if(!"".equals(cookie)) {
                            param.put("Cookie", cookie);
                        }
                        return param;
                    }
                };
                // Same timeout, retry and cache handling as makeAPICall, applied to the tokenless
                // request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
                ZSurveyDelegate.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception makeAPICallException) {
            LoggerUtil.logException(makeAPICallException);
        }
    }

    /**
     * Adds auth, cookie and user-agent headers once a token arrives, then sends. If the token
     * fetch fails or the app is logged out, nothing is sent and the callback's onFailure is called.
     */
    public void getHeadersValueAndProceed(int method, String url, VolleyStringCallback callback, String tag) {
        try {
            // A new map per request, filled only once the token arrives.
            HashMap<String, String> apiHeaders = new HashMap<>();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        // The token is attached only for URLs that pass checkForValidDomain; the
                        // cookie and user-agent are added for every URL.
                        if (ApiUtils.checkForValidDomain(url)) {
                            apiHeaders.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                        }
                        apiHeaders.put("Cookie", CookieManager.getInstance().getCookie(url));
                        apiHeaders.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                        makeAPICall(method, url, callback, tag, apiHeaders);
                    } catch (Exception fetchTokenException) {
                        LoggerUtil.logException(fetchTokenException);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    try {
                        // Token failures arrive as AuthFailureError, a VolleyError subclass, so a
                        // receiver can tell them apart from network errors by type.
                        callback.onFailure(new AuthFailureError(String.valueOf(iamErrorCodes)));
                    } catch (Exception fetchTokenFailedException) {
                        LoggerUtil.logException(fetchTokenFailedException);
                    }
                }

                @Override
                public void onAppLoggedOut() {
                    try {
                        // When logged out, nothing is queued and the callback receives an
                        // AuthFailureError with the message "App logged out".
                        callback.onFailure(new AuthFailureError("App logged out"));
                    } catch (Exception appLoggedOutException) {
                        LoggerUtil.logException(appLoggedOutException);
                    }
                }
            });
        } catch (Exception getHeadersValueAndProceedException) {
            LoggerUtil.logException(getHeadersValueAndProceedException);
        }
    }
}
