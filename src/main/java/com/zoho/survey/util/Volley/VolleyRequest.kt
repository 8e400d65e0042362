/*
 * Sends JSON object, JSON array and string requests through Volley, each built as the matching
 * request type and queued on the ZSurveyDelegate instance. All three share the same steps: build
 * the request, set the retry policy, expire the cached entry for the url, then enqueue. Every
 * outcome goes to one VolleyRequestListener along with the caller's requestTag, so a single
 * listener can tell several requests in flight apart.
 */
package com.zoho.survey.util.Volley

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.util.common.ApiUtils
import org.json.JSONArray
import org.json.JSONObject

interface VolleyRequest {
    /**
     * Volley errors reach onFailure with their VolleyError, but any exception thrown while
     * building or queuing the request reaches onFailure with null, so listeners must accept a null
     * error.
     */
    fun doJsonObjectRequest(
        method: Int,
        url: String,
        requestTag: String,
        requestBody: JSONObject?,
        headerMap: HashMap<String, String>,
        callback: VolleyRequestListener
    ) {
        try {
            Log.d("------Encrypted Data url = ", "Encrypted data url json: $url")
            val jsonObjectRequest =
                VolleyJsonObjectRequest(method, url, requestBody, headerMap,
                    { response ->
                        callback.onSuccess(requestTag, response)
                    }, { error -> callback.onFailure(requestTag, error) })

            // The policy starts with a 10000 ms timeout and allows the retry count ApiUtils picks
            // for this HTTP method. With Volley's default multiplier of 1 the timeout doubles on
            // each retry, going 10 s, then 20 s, then 40 s.
            jsonObjectRequest.retryPolicy =
                DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Marking the cached entry for this url fully expired makes Volley go to the network
            // instead of answering from its cache.
            ZSurveyDelegate.getInstance().requestQueue.cache.invalidate(url, true)
            ZSurveyDelegate.getInstance().addToRequestQueue(jsonObjectRequest, requestTag)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailure(requestTag, null)
        }
    }

    /**
     * Follows the same flow as doJsonObjectRequest but sends a JSONArray body, and the success
     * path also logs the response.
     */
    fun doJsonArrayRequest(
        method: Int,
        url: String,
        requestTag: String,
        requestBody: JSONArray?,
        headerMap: HashMap<String, String>,
        callback: VolleyRequestListener
    ) {
        try {
            Log.d("------Encrypted Data url = ", "Encrypted data url Array: $url")
            val jsonArrayRequest =
                VolleyJsonArrayRequest(method, url, requestBody, headerMap,
                    { response ->
                        Log.d(
                            "Encrypted Data success = ",
                            "----------- Response  data: $response"
                        )
                        callback.onSuccess(requestTag, response)
                    }, { error -> callback.onFailure(requestTag, error) })
            jsonArrayRequest.retryPolicy =
                DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            ZSurveyDelegate.getInstance().requestQueue.cache.invalidate(url, true)
            ZSurveyDelegate.getInstance().addToRequestQueue(jsonArrayRequest, requestTag)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailure(requestTag, null)
        }
    }

    /**
     * This variant sends no body. Because it uses VolleyStringApiRequest, a failure with a
     * non-empty response body arrives as a VolleyError whose message is that body.
     */
    fun doStringRequest(
        method: Int,
        url: String,
        requestTag: String,
        headerMap: HashMap<String, String>,
        callback: VolleyRequestListener
    ) {
        try {
            val stringRequest = VolleyStringApiRequest(
                method, url, headerMap,
                { response -> callback.onSuccess(requestTag, response) }
            ) { error -> callback.onFailure(requestTag, error) }
            stringRequest.retryPolicy =
                DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(method), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            ZSurveyDelegate.getInstance().requestQueue.cache.invalidate(url, true)
            ZSurveyDelegate.getInstance().addToRequestQueue(stringRequest, requestTag)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailure(requestTag, null)
        }
    }
}
