/*
 * Lets any implementing class queue Volley requests for JSON arrays, JSON objects or strings,
 * through default methods that forward to the static RequestHelpers. Each helper builds the
 * matching header-carrying request and gives it a 10 s retry policy with a retry count chosen per
 * method. It then expires any cached entry for the URL and queues the request on the shared
 * ZSurveyDelegate queue under the caller's tag. Replies come back through ResponseCallback with
 * the same tag, and the success value is typed as JSONArray, JSONObject or String. If building or
 * queueing throws, onError is called at once with a null error.
 */
package app.survey.network;

import app.logging.SurveyHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.zoho.survey.ZSurveyDelegate;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SurveyNetwork {

    /**
     * Queues a request without a body whose response arrives as a String.
     */
    default void sendGetRequest(int method, String url, String requestTag, HashMap<String, String> headerMap, ResponseCallback responseCallback) {
        // The caller supplies the HTTP method, so this is not limited to GET, although no body is
        // ever sent.
        RequestHelpers.sendString(this, method, url, requestTag, headerMap, responseCallback);
    }

    /**
     * Queues a request with an optional JSON array body whose response is a JSON array.
     */
    default void sendArrayRequest(int method, String url, String requestTag, JSONArray jsonArray, HashMap<String, String> headerMap, ResponseCallback responseCallback) {
        RequestHelpers.sendJsonArray(this, method, url, requestTag, jsonArray, headerMap, responseCallback);
    }

    /**
     * Queues a request with an optional JSON object body whose response is a JSON object.
     */
    default void sendObjectRequest(int method, String url, String requestTag, JSONObject jsonObject, HashMap<String, String> headerMap, ResponseCallback responseCallback) {
        RequestHelpers.sendJsonObject(this, method, url, requestTag, jsonObject, headerMap, responseCallback);
    }

    /**
     * This class is abstract and is never instantiated; all its members are static, and a class
     * nested in an interface is implicitly public and static.
     */
    abstract class RequestHelpers {
        /**
         * The listener lambdas capture responseCallback and requestTag, so each reply is reported
         * under the tag its request was sent with.
         */
        public static void sendJsonArray(
                SurveyNetwork network,
                int method,
                String url,
                String requestTag,
                JSONArray jsonArray,
                HashMap<String, String> headerMap,
                ResponseCallback responseCallback
        ) {
            try {
                HeaderJsonArrayRequest headerJsonArrayRequest = new HeaderJsonArrayRequest(
                        method,
                        url,
                        jsonArray,
                        headerMap,
                        response -> onArrayResponse(responseCallback, requestTag, response),
                        (VolleyError volleyError) -> onArrayError(responseCallback, requestTag, volleyError)
                );

                // With DefaultRetryPolicy and a multiplier of 1.0f, each retry doubles the
                // timeout: 10 s, 20 s, 40 s. The retry count comes from
                // SurveyHelper.getMaxRetries(method).
                int timeoutMs = 10000;
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                        timeoutMs,
                        SurveyHelper.getMaxRetries(method),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                );
                headerJsonArrayRequest.setRetryPolicy(retryPolicy);

                // Invalidating with fullExpire set to true marks any entry cached under this URL
                // as expired, so the reply is fetched from the network instead of being served
                // from the cache.
                ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
                // The listeners run later, on Volley's delivery thread, which by default is the
                // main thread, and not inside this call.
                ZSurveyDelegate.getInstance().addToRequestQueue(headerJsonArrayRequest, requestTag);
            } catch (Exception e) {
                e.printStackTrace();
                // A null error here means the request never reached the queue, so onError
                // implementations can receive null instead of a VolleyError.
                responseCallback.onError(requestTag, null);
            }
        }

        /**
         * Widens the parsed array to Object to match the signature of ResponseCallback.onSuccess.
         */
        public static void onArrayResponse(
                ResponseCallback responseCallback,
                String requestTag,
                JSONArray jsonArray
        ) {
            responseCallback.onSuccess(requestTag, jsonArray);
        }

        public static void onArrayError(
                ResponseCallback responseCallback,
                String requestTag,
                VolleyError volleyError
        ) {
            responseCallback.onError(requestTag, volleyError);
        }

        /**
         * Mirrors sendJsonArray with a HeaderJsonObjectRequest, whose parser decrypts when
         * encryption is enabled and maps an empty 200 body to an empty object.
         */
        public static void sendJsonObject(
                SurveyNetwork network,
                int method,
                String url,
                String requestTag,
                JSONObject jsonObject,
                HashMap<String, String> headerMap,
                ResponseCallback responseCallback
        ) {
            try {
                HeaderJsonObjectRequest headerJsonObjectRequest = new HeaderJsonObjectRequest(
                        method,
                        url,
                        jsonObject,
                        headerMap,
                        response -> onObjectResponse(responseCallback, requestTag, response),
                        volleyError -> onObjectError(responseCallback, requestTag, volleyError)
                );

                int timeoutMs = 10000;
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                        timeoutMs,
                        SurveyHelper.getMaxRetries(method),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                );
                headerJsonObjectRequest.setRetryPolicy(retryPolicy);

                ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
                ZSurveyDelegate.getInstance().addToRequestQueue(headerJsonObjectRequest, requestTag);
            } catch (Exception e) {
                e.printStackTrace();
                responseCallback.onError(requestTag, null);
            }
        }

        public static void onObjectResponse(
                ResponseCallback responseCallback,
                String requestTag,
                JSONObject jsonObject
        ) {
            // Delivers whatever the request's parser produced, which may be the decrypted body or
            // an empty object built from an empty 200 reply.
            responseCallback.onSuccess(requestTag, jsonObject);
        }

        public static void onObjectError(
                ResponseCallback responseCallback,
                String requestTag,
                VolleyError volleyError
        ) {
            responseCallback.onError(requestTag, volleyError);
        }

        /**
         * Queues a HeaderStringRequest, which takes no body argument, with the same timeout, cache
         * expiry and tagging as the JSON helpers; the success value is a String.
         */
        public static void sendString(
                SurveyNetwork network,
                int method,
                String url,
                String requestTag,
                HashMap<String, String> headerMap,
                ResponseCallback responseCallback
        ) {
            try {
                HeaderStringRequest headerStringRequest = new HeaderStringRequest(
                        method,
                        url,
                        headerMap,
                        response -> onStringResponse(responseCallback, requestTag, response),
                        volleyError -> onStringError(responseCallback, requestTag, volleyError)
                );

                int timeoutMs = 10000;
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                        timeoutMs,
                        SurveyHelper.getMaxRetries(method),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                );
                // The retry count comes from SurveyHelper.getMaxRetries for this method, so retry
                // behaviour can differ from one HTTP method to another.
                headerStringRequest.setRetryPolicy(retryPolicy);

                ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(url, true);
                ZSurveyDelegate.getInstance().addToRequestQueue(headerStringRequest, requestTag);
            } catch (Exception e) {
                e.printStackTrace();
                responseCallback.onError(requestTag, null);
            }
        }

        public static void onStringResponse(
                ResponseCallback responseCallback,
                String requestTag,
                String response
        ) {
            responseCallback.onSuccess(requestTag, response);
        }

        public static void onStringError(
                ResponseCallback responseCallback,
                String requestTag,
                VolleyError volleyError
        ) {
            responseCallback.onError(requestTag, volleyError);
        }
    }
}
