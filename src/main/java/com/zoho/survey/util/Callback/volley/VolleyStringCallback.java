package com.zoho.survey.util.Callback.volley;

import com.android.volley.VolleyError;

/**
 * Callback for a Volley request whose result is delivered as a String.
 */
public interface VolleyStringCallback {

    void onSuccess(String result);

    void onFailure(VolleyError error);
}
