/*
 * Sends an authenticated JSON request as soon as it is constructed, taking either a plain path or
 * an encrypted one. On the plain path, sendJsonWithToken waits for an access token, builds the
 * auth, cookie and user-agent headers, and hands off to sendJsonObject, which queues a
 * HeaderJsonRequest. On the encrypted path, a background thread runs sendDecryptedRequest, which
 * encrypts the query and the body. sendStringWithToken then adds the same headers plus the
 * encryption key and id, and sendStringBody queues an EncryptedStringRequest whose parser decrypts
 * the reply. Results end at the ApiCallback, and exceptions along the way are logged rather than
 * thrown.
 */
package app.survey.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;

import app.analytics.EncryptionHelper;
import app.analytics.SecurityTokens;
import app.logging.CookieUtils;
import app.logging.LogUtils;
import app.logging.SurveyHelper;
import app.session.SessionHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;

import app.analytics.EncryptionHelper.ServerResponse;

import auth.TokenCallback;

import api.ApiCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SurveyRequest {

    /**
     * Building the object is what sends the request: there is no separate send call, and the
     * constructor returns before any response arrives.
     */
    public SurveyRequest(int method, String url, JSONObject jsonBody, ApiCallback apiCallback,
                         String requestTag) {


        try {
            // The encryption helper is created on the calling thread, keyed from the URL, before
            // the background thread starts.
            if (EncryptionHelper.isEnabled()) {

                EncryptionHelper encryption =
                        EncryptionHelper.create(
                                ZSurveyDelegate.getInstance(),
                                EncryptionHelper.getKeyFromUrl(url)
                        );

                // Encryption and sending run on a background thread.
                new Thread(() ->
                        sendDecryptedRequest(
                                url,
                                jsonBody,
                                encryption,
                                method,
                                apiCallback,
                                requestTag
                        )
                ).start();

            } else {
                // Without encryption, the token request and the send are started directly from the
                // constructor's thread.
                sendJsonWithToken(method, url, jsonBody, apiCallback, requestTag);
            }

        } catch (Exception e) {
            // A failure at this point is only logged, and apiCallback is never told about it.
            LogUtils.logException(e);
        }
    }

    /**
     * Builds the headers once a token arrives and then sends jsonBody. If the token callback
     * reports an error, nothing is sent and reportTokenError answers it.
     */
    public final void sendJsonWithToken(
            int method,
            String url,
            JSONObject jsonBody,
            ApiCallback apiCallback,
            String requestTag
    ) {

        try {
            // The map is created before the token request and is filled inside onTokenReceived, so
            // headers are built only once a token exists.
            HashMap<String, String> headerMap = new HashMap<>();

            SurveyHelper.getAccessToken(new TokenCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(IAMErrorCodes iamErrorCodes) {
                    reportTokenError(apiCallback, iamErrorCodes);
                }

                @Override
                public void onTokenReceived(IAMToken iamToken) {
                    try {

                        // Authorization is added only for URLs that SurveyHelper.isAllowedUrl
                        // accepts. The other headers are always set.
                        if (SurveyHelper.isAllowedUrl(url)) {
                            headerMap.put(
                                    "Authorization",
                                    "Zoho-oauthtoken " + iamToken.getToken()
                            );
                        }

                        // Required header tokens are merged after Authorization, so a same-named
                        // key among them would replace the value already put.
                        Map<String, String> tokens = iamToken.getRequiredHeaderTokens();
                        if (tokens != null && !tokens.isEmpty()) {
                            headerMap.putAll(tokens);
                        }

                        // The WebView cookie store is read for this exact URL, and Android's
                        // getCookie returns null when no cookie matches.
                        headerMap.put(
                                "Cookie",
                                CookieManager.getInstance().getCookie(url)
                        );

                        headerMap.put(
                                "User-agent",
                                SurveyHelper.buildUserAgent(ZSurveyDelegate.getInstance())
                        );

                        // URLs containing templates/ also request mini content through the
                        // x-accept-content header.
                        if (url.contains("templates/")) {
                            headerMap.put("x-accept-content", "mini");
                        }

                        // The request is sent only from inside the token callback, after every
                        // header has been put into the map.
                        sendJsonObject(
                                method,
                                url,
                                jsonBody,
                                apiCallback,
                                requestTag,
                                headerMap
                        );

                    } catch (Exception ex) {
                        // A failure while building headers or queueing is logged, and apiCallback
                        // is not told.
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onFinish() {
                }
            });

        } catch (Exception ex) {
            LogUtils.logException(ex);

        }
    }

    /**
     * Follows the header steps of sendJsonWithToken and adds waf-encryption-key and
     * waf-encryption-id, both produced by sendDecryptedRequest. It then hands the
     * already-encrypted string body to sendStringBody.
     */
    public final void sendStringWithToken(
            int method,
            String url,
            String body,
            ApiCallback apiCallback,
            String requestTag,
            String encryptionKey,
            String encryptionId
    ) {

        try {
            HashMap<String, String> headerMap = new HashMap<>();

            SurveyHelper.getAccessToken(new TokenCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(IAMErrorCodes iamErrorCodes) {
                    reportTokenError(apiCallback, iamErrorCodes);
                }

                @Override
                public void onTokenReceived(IAMToken iamToken) {
                    try {

                        if (SurveyHelper.isAllowedUrl(url)) {
                            headerMap.put(
                                    "Authorization",
                                    "Zoho-oauthtoken " + iamToken.getToken()
                            );
                        }

                        Map<String, String> tokens = iamToken.getRequiredHeaderTokens();
                        if (tokens != null && !tokens.isEmpty()) {
                            headerMap.putAll(tokens);
                        }

                        headerMap.put(
                                "Cookie",
                                CookieManager.getInstance().getCookie(url)
                        );

                        headerMap.put(
                                "User-agent",
                                SurveyHelper.buildUserAgent(ZSurveyDelegate.getInstance())
                        );

                        headerMap.put(
                                "waf-encryption-key",
                                encryptionKey
                        );

                        headerMap.put(
                                "waf-encryption-id",
                                encryptionId
                        );

                        if (url.contains("templates/")) {
                            headerMap.put("x-accept-content", "mini");
                        }

                        sendStringBody(
                                method,
                                url,
                                body,
                                apiCallback,
                                requestTag,
                                headerMap
                        );

                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onFinish() {
                }
            });

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Queues a HeaderJsonRequest with the finished header map. Both listeners catch exceptions
     * thrown by apiCallback, so those exceptions are logged instead of propagating into Volley's
     * delivery.
     */
    public final void sendJsonObject(
            int method,
            String url,
            JSONObject jsonBody,
            ApiCallback apiCallback,
            String requestTag,
            HashMap headerMap
    ) {

        try {
            CookieUtils.acceptCookies(url);

            HeaderJsonRequest headerJsonRequest = new HeaderJsonRequest(
                    this,
                    method,
                    url,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                apiCallback.onSuccess(response);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                apiCallback.onError(error);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    },
                    headerMap
            );

            // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so with 1f the
            // timeout doubles: 10 s, then 20 s, then 40 s. The retry count is whatever
            // SurveyHelper.getMaxRetries returns for the method.
            int myTimeOutInMs = 10000;
            DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                    myTimeOutInMs,
                    SurveyHelper.getMaxRetries(method),
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            );

            headerJsonRequest.setRetryPolicy(defaultRetryPolicy);
            // Marks any entry cached under the URL as fully expired, so the reply comes from the
            // network.
            ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
            ZSurveyDelegate.getInstance().addToRequestQueue(headerJsonRequest, requestTag);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Queues an EncryptedStringRequest carrying the encrypted string body. Its parser decrypts the
     * reply, and handleJsonResponse removes _my_server_header before apiCallback receives the
     * object.
     */
    public final void sendStringBody(
            int method,
            String url,
            String body,
            ApiCallback apiCallback,
            String requestTag,
            HashMap headerMap
    ) {

        try {
            // The cast on the success lambda fixes its type to Response.Listener<JSONObject>,
            // which the constructor parameter requires.
            EncryptedStringRequest request = new EncryptedStringRequest(
                    this,
                    method,
                    url,
                    body,
                    (Response.Listener<JSONObject>) response ->
                            handleJsonResponse(apiCallback, response),
                    error -> handleError(apiCallback, error),
                    headerMap
            );

            ZSurveyDelegate.getInstance().addToRequestQueue(request, requestTag);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs on the thread the constructor starts. For a URL ending in /p?a=1, pair.first is
     * everything before the ? and pair.second is a=1. Only that query and the body string go to
     * encrypt, and a null body is encrypted as an empty string.
     */
    public final void sendDecryptedRequest(
            String url,
            JSONObject jsonBody,
            EncryptionHelper encryption,
            int method,
            ApiCallback apiCallback,
            String requestTag
    ) {

        Pair<String, String> pair = parseUrlQuery(url);
        String rawBody = jsonBody != null ? jsonBody.toString() : "";
        // encrypt returns the encrypted parameters together with the key that is later sent in the
        // waf-encryption-key header.
        ServerResponse encrypted = encryption.encrypt(pair.second, rawBody);
        Map<String, String> encryptedMap = encrypted.getParams();

        // The encrypted body and query are looked up under parameter names supplied by
        // SecurityTokens.
        String encryptedBody =
                encryptedMap.get(SecurityTokens.getBodyParamName());
        String encryptedQuery =
                encryptedMap.get(SecurityTokens.getQueryParamName());
        String encryptionKey =
                encrypted.getEncryptionKey();

        // The encrypted query replaces the original one, and a ? is appended even when the
        // original URL had no query.
        String finalUrl =
                pair.first + "?" + encryptedQuery;

        sendStringWithToken(
                method,
                finalUrl,
                encryptedBody,
                apiCallback,
                requestTag,
                encryptionKey,
                encryption.getEncryptionId()
        );
    }

    /**
     * This is an inner class, so each instance belongs to a SurveyRequest and subclasses must be
     * built through one, as EncryptedStringRequest is. It sends a raw string body instead of a
     * serialized JSONObject, and it decrypts each successful reply before parsing it.
     */
    public abstract class EncryptedBodyRequest
            extends JsonObjectRequest {

        public final String body;

        public EncryptedBodyRequest(
                int method,
                String url,
                String body,
                Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener
        ) {
            // A null JSONObject is passed up so the parent holds no body, and getBody below
            // supplies the string instead.
            super(method, url, null, listener, errorListener);
            this.body = body;
        }

        @Override
        public byte[] getBody() {
            // A null body sends no request body; any other string is sent as UTF-8 bytes.
            return body == null
                    ? null
                    : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String getBodyContentType() {
            // This is the same content type that JsonRequest declares for JSON bodies.
            return "application/json; charset=utf-8";
        }

        @Override
        public Response<JSONObject> parseNetworkResponse(
                NetworkResponse response
        ) {

            try {
                EncryptionHelper encryption =
                        EncryptionHelper.create(
                                ZSurveyDelegate.getInstance(),
                                EncryptionHelper.getKeyFromUrl(getUrl())
                        );

                Map<String, String> headers =
                        response.headers;

                // Volley's response header map ignores case, so this lookup finds the header
                // however the server capitalises it. A missing header passes null to decrypt,
                // whereas HeaderJsonArrayRequest passes an empty string.
                String encryptionKey =
                        headers != null
                                ? headers.get(
                                "waf-encryption-key"
                        )
                                : null;

                byte[] decryptedBytes =
                        encryption.decrypt(
                                response.data,
                                encryptionKey
                        );

                // A null decryption result becomes an empty string, which new JSONObject rejects,
                // and that ends in a ParseError.
                String decrypted =
                        decryptedBytes != null
                                ? new String(
                                decryptedBytes,
                                StandardCharsets.UTF_8
                        )
                                : "";

                JSONObject json =
                        new JSONObject(decrypted);

                return Response.success(
                        json,
                        HttpHeaderParser
                                .parseCacheHeaders(response)
                );

            } catch (Exception e) {
                // Any failure, from building the helper through JSON parsing, reaches the error
                // listener as a ParseError, and there is no fallback to the plain text.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Adds one adjustment, below, to the parsing of JsonObjectRequest. HeaderJsonRequest builds on
     * this class and must be created through a SurveyRequest instance.
     */
    public abstract class EmptyBodyJsonRequest
            extends JsonObjectRequest {

        public EmptyBodyJsonRequest(
                int method,
                String url,
                JSONObject jsonBody,
                Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener
        ) {
            super(
                    method,
                    url,
                    jsonBody,
                    listener,
                    errorListener
            );
        }

        @Override
        public Response<JSONObject> parseNetworkResponse(
                NetworkResponse response
        ) {

            try {
                // An empty 200 body is parsed as an empty JSON object.
                if (response.statusCode == 200
                        && response.data.length == 0) {

                    byte[] emptyJson =
                            "{}".getBytes(StandardCharsets.UTF_8);

                    // NetworkResponse fields are final, so a new response is built whose data is
                    // an empty JSON object. The status, the notModified flag, the timing and the
                    // header list are carried over.
                    response =
                            new NetworkResponse(
                                    response.statusCode,
                                    emptyJson,
                                    response.notModified,
                                    response.networkTimeMs,
                                    response.allHeaders
                            );
                }
            } catch (Exception ignored) {
            }

            // A failure in the check above, such as null data, was ignored, so the original
            // response is parsed here unchanged.
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Removes the _my_server_header key from the object in place and then passes the object to
     * apiCallback. Exceptions, including those thrown by the callback, are logged.
     */
    public static void handleJsonResponse(
            ApiCallback apiCallback,
            JSONObject response
    ) {
        try {
            response.optString(
                    "_my_server_header",
                    null
            );

            response.remove(
                    "_my_server_header"
            );

            apiCallback.onSuccess(response);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * no_user means the sign-in SDK has already signed the user out, so the session ends as in
     * ApiRequestSender; any other token error goes to apiCallback.onError on the main thread.
     */
    private static void reportTokenError(ApiCallback apiCallback, IAMErrorCodes iamErrorCodes) {
        // Both branches run on the main thread, whichever thread delivered the token error.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (iamErrorCodes == IAMErrorCodes.no_user) {
                SessionHelper.clearSession();
            } else {
                // The error message is the error code in string form, and no network response is
                // attached.
                handleError(apiCallback, new VolleyError(String.valueOf(iamErrorCodes)));
            }
        });
    }

    /**
     * Catches and logs any exception thrown by apiCallback.onError, so it does not reach the code
     * that reported the error.
     */
    public static void handleError(
            ApiCallback apiCallback,
            VolleyError error
    ) {
        try {
            apiCallback.onError(error);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    // Splits a URL into its part before "?" and its query string.
    public Pair<String, String> parseUrlQuery(String fullUrl) {

        if (fullUrl.contains("?")) {
            // A limit of 2 keeps any later ? inside the query, so p?a=1?b gives p and a=1?b. A URL
            // with no ? gets an empty query.
            String[] parts = fullUrl.split("\\?", 2);
            return new Pair<>(parts[0], parts[1]);
        } else {
            return new Pair<>(fullUrl, "");
        }
    }

}
