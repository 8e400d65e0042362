package com.zoho.survey.util.Callback.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback for a Volley request whose result is parsed as a JSONObject.
 */
public interface VolleyJSONObjectCallback {

    void onSuccess(JSONObject result);

    void onFailure(VolleyError error);
}
