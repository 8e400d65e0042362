/*
 * Receives either the parsed JSONArray result or the VolleyError of a Volley request.
 */
package com.zoho.survey.util.Callback.volley;

import com.android.volley.VolleyError;

import org.json.JSONArray;

public interface VolleyJSONArrayCallback {
    void onSuccess(JSONArray result);

    void onFailure(VolleyError error);
}
