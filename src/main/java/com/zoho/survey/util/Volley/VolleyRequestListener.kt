/*
 * VolleyRequest reports each request's outcome through these two callbacks, keyed by the request's
 * tag.
 */
package com.zoho.survey.util.Volley

import com.android.volley.VolleyError

interface VolleyRequestListener {
    fun onSuccess(tag: String, response: Any?)
    fun onFailure(tag: String, volleyError: VolleyError?)
}
