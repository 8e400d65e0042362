/*
 * Builds a Volley StringRequest that sends the caller's header map and reshapes network errors.
 * getHeaders returns headerMap itself on every attempt. Volley calls parseNetworkError before
 * handing a failure to errorListener.
 */
package com.zoho.survey.util.Volley

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

class VolleyStringApiRequest(
    method: Int,
    url: String,
    val headerMap: HashMap<String, String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        return headerMap
    }

    // Replaces the error with one carrying the response body, when there is a body.
    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        return try {
            if (volleyError == null) {
                super.parseNetworkError(volleyError)
            } else {
                var error: VolleyError = volleyError
                // The body is decoded with the platform default charset. The new VolleyError
                // carries no networkResponse, so the listener loses the status code. A zero-length
                // body keeps the original error.
                if (volleyError.networkResponse != null) if (volleyError.networkResponse.data != null) if (String(
                        volleyError.networkResponse.data
                    ).length > 0
                ) error = VolleyError(String(volleyError.networkResponse.data))
                error
            }
        } catch (e: Exception) {
            e.printStackTrace()
            super.parseNetworkError(volleyError)
        }
    }

}
