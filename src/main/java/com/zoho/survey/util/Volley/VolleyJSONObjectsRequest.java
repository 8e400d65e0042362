/*
 * Sends JSON requests through the app's shared Volley queue, with or without payload encryption,
 * chosen once in the constructor. Without encryption, an access token is fetched, auth, cookie and
 * user-agent headers are built, and a CustomJsonRequest is queued that treats an empty 200 body as
 * an empty object. With encryption, a background thread splits the URL, encrypts query and body,
 * follows the same token step with two extra headers, and queues a CustomEncryptJsonRequest that
 * sends the encrypted string and decrypts the reply. Results reach the caller only through the
 * callback's onSuccess or onFailure, and exceptions along the way are logged rather than thrown.
 */
package com.zoho.survey.util.Volley;

import android.util.Pair;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.payload.encryptor.EncryptedDataMap;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.survey.WAFEncryptionConstants;
import com.zoho.survey.activity.survey.ZIAMCryptWrapper;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.Callback.volley.VolleyJSONObjectCallback;
import com.zoho.survey.util.common.ApiUtils;
import com.zoho.survey.util.common.CookieUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyJSONObjectsRequest {

    /**
     * <h1>VolleyJSONObjectsRequest</h1>
     * To make API call using volley
     * @param method int - POST, GET, PUT, PATCH, DELETE
     * @param url String - URL
     * @param requestBody JSONObject - Body of the request
     * @param callback VolleyJSONObjectCallback
     * @param tag String
     */
    public VolleyJSONObjectsRequest(int method, String url, JSONObject requestBody, VolleyJSONObjectCallback callback, String tag) {
        try {
            // The encryption flag decides the whole path for this request; the wrapper instance is
            // looked up for the host of the target URL.
            if (ZIAMCryptWrapper.isEncryptionEnabled()) {
                ZIAMCryptWrapper instance= ZIAMCryptWrapper.getInstance(ZSurveyDelegate.getInstance(), ZIAMCryptWrapper.getHost(url));
                // Encryption and the token step run on a new thread, so in this branch the
                // constructor returns before anything is queued and the callback fires later.
                new Thread(() -> {
                    Pair<String, String> urlSplit = splitUrlAndQuery(url);
                    String requestJSON = requestBody.toString();
                    EncryptedDataMap map = instance.encryptPayLoadWithRequestBody(urlSplit.second, requestJSON);
                    Map<String, String> encmap = map.getEncryptedMap();
                    String reqBody = encmap.get(WAFEncryptionConstants.getREQUEST_BODY());
                    String querystring = encmap.get(WAFEncryptionConstants.getQUERY_STRING());
                    String wafSvrhdr = map.getHeader();
                    // The URL is rebuilt from the unencrypted path plus the encrypted query; "?"
                    // is appended even when the original URL had no query, in which case an empty
                    // query was encrypted.
                    String reqUrl =  urlSplit.first + "?" + querystring;
                    // The header from the encrypted map and the wrapper's id are passed on so they
                    // can be attached as request headers once the token arrives.
                    getEncryptHeadersValueAndProceed(method, reqUrl, reqBody, callback, tag, wafSvrhdr,  instance.getWafId());
                }).start();
            } else {
                // Plain path: the JSONObject is passed unchanged and serialized by Volley's
                // JsonObjectRequest when the body is needed.
                getHeadersValueAndProceed(method, url, requestBody, callback, tag);
            }
        } catch (Exception volleyJSONObjectsRequestException) {
            LoggerUtil.logException(volleyJSONObjectsRequestException);
        }
    }

    /**
     * Runs only after the token step has filled apiHeaders; builds the request, sets its retry
     * policy, expires any cached entry for the URL and queues it under tag.
     */
    private void makeAPICall(int method, String url, JSONObject requestBody, VolleyJSONObjectCallback callback, String tag, HashMap<String, String> apiHeaders) {
        try {
            CookieUtils.customizeCookie(url);
            CustomJsonRequest customJsonRequest = new CustomJsonRequest(method, url, requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Exceptions thrown by the caller's callback are caught and logged here,
                        // so they do not propagate into Volley's delivery code.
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
                        if ((networkError.networkResponse != null) && (networkError.networkResponse.data != null)) {
                            networkError = new VolleyError(new String(networkError.networkResponse.data));
                        }
                    } catch (Exception parseNetworkErrorException) {
                        LoggerUtil.logException(parseNetworkErrorException);
                    }
                    return networkError;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Returns the same map filled in the token step, on every call, including
                    // retries.
                    return apiHeaders;
                }
            };
            // Each attempt times out after 10000 ms; the retry count depends on the HTTP method
            // via ApiUtils.getMaxRetries, and backoff uses Volley's default multiplier.
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // With fullExpire true, any cache entry stored under this URL key is marked fully
            // expired, so it cannot be served instead of a network reply.
            ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
            ZSurveyDelegate.getInstance().addToRequestQueue(customJsonRequest, tag);
        } catch (Exception makeAPICallException) {
            LoggerUtil.logException(makeAPICallException);
        }
    }

    /**
     * Splits at the first "?" only, because the limit of 2 keeps later "?" characters in the
     * query: "a?b?c" gives ("a", "b?c"), "a?" gives ("a", ""), and a URL with no "?" gives (url,
     * "").
     */
    public Pair<String, String> splitUrlAndQuery(String url) {
        if (url.contains("?")) {
            String[] parts = url.split("\\?", 2);
            String urlPart = parts[0];
            String queryPart = parts[1];
            return new Pair<>(urlPart, queryPart);
        } else return new Pair<>(url, "");
    }

    /**
     * Adds auth, cookie and user-agent headers once a token arrives, then sends. If the token
     * fetch fails or the app is logged out, nothing is sent and the callback receives a failure.
     */
    private void getHeadersValueAndProceed(int method, String url, JSONObject requestBody, VolleyJSONObjectCallback callback, String tag) {
        try {
            HashMap<String, String> apiHeaders = new HashMap<>();
            // The map is new for each request and is filled inside the asynchronous token
            // callback, so makeAPICall runs only after a token has arrived.
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {

                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        // The Authorization header is added only for URLs that pass
                        // checkForValidDomain, so the token is not sent to other hosts.
                        if (ApiUtils.checkForValidDomain(url)) {
                            apiHeaders.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                        }
                        // CookieManager.getCookie returns null when no cookies are stored for the
                        // URL, and HashMap accepts that null value.
                        apiHeaders.put("Cookie", CookieManager.getInstance().getCookie(url));
                        apiHeaders.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                        // Any URL containing "templates/" also gets the header x-accept-content:
                        // mini.
                        if (url.contains("templates/")) {
                            apiHeaders.put("x-accept-content", "mini");
                        }
                        makeAPICall(method, url, requestBody, callback, tag, apiHeaders);
                    } catch (Exception fetchTokenException) {
                        LoggerUtil.logException(fetchTokenException);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    try {
                        // The IAM error code is turned into text and wrapped in a VolleyError, so
                        // onFailure receives a VolleyError for token failures and for network
                        // failures alike.
                        callback.onFailure(new VolleyError(String.valueOf(iamErrorCodes)));
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onAppLoggedOut() {
                    try {
                        callback.onFailure(new VolleyError("App logged out"));
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        } catch (Exception getHeadersValueAndProceedException) {
            LoggerUtil.logException(getHeadersValueAndProceedException);
        }
    }

    /**
     * Same token flow as getHeadersValueAndProceed, but the body is the already-encrypted string
     * and two more headers carry the encryption header value and the wafId.
     */
    private void getEncryptHeadersValueAndProceed(int method, String url, String requestBody, VolleyJSONObjectCallback callback, String tag,  String header, String wafId) {
        try {
            HashMap<String, String> apiHeaders = new HashMap<>();
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {

                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        if (ApiUtils.checkForValidDomain(url)) {
                            apiHeaders.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                        }
                        apiHeaders.put("Cookie", CookieManager.getInstance().getCookie(url));
                        apiHeaders.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                        // header is the value from EncryptedDataMap.getHeader(), and wafId is the
                        // wrapper instance's id, both taken in the constructor.
                        apiHeaders.put("waf-encryption-key", header);
                        apiHeaders.put("waf-encryption-id", wafId);

                        if (url.contains("templates/")) {
                            apiHeaders.put("x-accept-content", "mini");
                        }
                        // The URL here already carries the encrypted query string built in the
                        // constructor.
                        makeEnCryptAPICall(method, url, requestBody, callback, tag, apiHeaders);
                    } catch (Exception fetchTokenException) {
                        LoggerUtil.logException(fetchTokenException);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    try {
                        callback.onFailure(new VolleyError(String.valueOf(iamErrorCodes)));
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onAppLoggedOut() {
                    try {
                        callback.onFailure(new VolleyError("App logged out"));
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        } catch (Exception getHeadersValueAndProceedException) {
            LoggerUtil.logException(getHeadersValueAndProceedException);
        }
    }

    /**
     * Unlike makeAPICall, no retry policy or cache invalidation is set, so Volley's default retry
     * policy applies; with no parseNetworkError override, errors keep their networkResponse.
     */
    private void makeEnCryptAPICall(int method, String url, String requestBody, VolleyJSONObjectCallback callback, String tag, HashMap<String, String> apiHeaders) {
        try {
            CustomEncryptJsonRequest customJsonRequest = new CustomEncryptJsonRequest(
                    method,
                    url,
                    requestBody,
                    response -> {
                        try {
                            // The decrypted object may hold a "_my_server_header" key; it is
                            // removed before the object reaches the caller, and the value read is
                            // only used as a presence check.
                            String wafEncryptionKey = response.optString("_my_server_header", null);
                            if (wafEncryptionKey != null) {
                                response.remove("_my_server_header");
                            }
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            LoggerUtil.logException(e);
                        }
                    },
                    error -> {
                        try {
                            callback.onFailure(error);
                        } catch (Exception e) {
                            LoggerUtil.logException(e);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                        return apiHeaders;
                }
            };
            ZSurveyDelegate.getInstance().addToRequestQueue(customJsonRequest, tag);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Sends a pre-encrypted string as the raw body instead of a JSONObject and decrypts the
     * response before parsing it as JSON.
     */
    private class CustomEncryptJsonRequest extends JsonObjectRequest {

        private final String requestBodyString;

        public CustomEncryptJsonRequest(
                int method,
                String url,
                String requestBodyString,  // keep only the encrypted payload
                Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener
        ) {
            // null is passed as the JSON body so the parent holds none; getBody below supplies the
            // bytes instead.
            super(method, url, null, listener, errorListener);
            this.requestBodyString = requestBodyString;
        }

        @Override
        public byte[] getBody() {
            // The encrypted string goes out as UTF-8 bytes; a null string means the request has no
            // body.
            return requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String getBodyContentType() {
            // we're sending encrypted raw JSON
            return "application/json; charset=utf-8";
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // decrypt only the raw body
                ZIAMCryptWrapper instance = ZIAMCryptWrapper.getInstance(ZSurveyDelegate.getInstance(),  ZIAMCryptWrapper.getHost(getUrl()));
                String wafEncryptionKey = null;

                // extract header safely
                if (response.headers != null) {
                    // The key used for decryption comes from the response's "waf-encryption-key"
                    // header and stays null when the response has no headers.
                    wafEncryptionKey = response.headers.get("waf-encryption-key");
                }

                // decrypt the response body
                byte[] decryptResponseByteArray = instance.decryptData(response.data, wafEncryptionKey);

                // If decryption returns null, the string stays empty; new JSONObject("") throws,
                // and the catch below turns that into a ParseError for onFailure.
                String jsonString = "";
                if (decryptResponseByteArray != null) {
                    jsonString = new String(decryptResponseByteArray, StandardCharsets.UTF_8);
                }

                JSONObject json = new JSONObject(jsonString);
                // Cache headers are taken from the raw, still-encrypted response.
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                // Any failure in decryption, decoding or JSON parsing is delivered as a ParseError
                // wrapping the exception.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Extends JsonObjectRequest only so that an empty successful body parses instead of failing.
     */
    private class CustomJsonRequest extends JsonObjectRequest {
        public CustomJsonRequest(int method, String url, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Only status 200 with a zero-length body is rewritten: the data becomes "{}", so
                // onSuccess receives an empty JSONObject; other status codes and non-empty bodies
                // pass through unchanged.
                if (response.statusCode == 200) {
                    byte[] data = response.data;
                    if ((data != null) && (data.length == 0)) {
                        data = "{}".getBytes(StandardCharsets.UTF_8);
                        // A new NetworkResponse is built because the data field cannot be
                        // reassigned; status, notModified, timing and headers are copied over.
                        response = new NetworkResponse(response.statusCode, data,
                                response.notModified, response.networkTimeMs, response.allHeaders);
                    }
                }
            } catch (Exception ignore) {

            }
            // The parent decodes the bytes with the charset from the headers and builds the
            // JSONObject.
            return super.parseNetworkResponse(response);
        }
    }
}
