/*
 * Receives either the raw response bytes or the VolleyError of a Volley request.
 */
package com.zoho.survey.util.Callback.volley;

import com.android.volley.VolleyError;

public interface VolleyFileCallback {
    void onSuccess(byte[] result);

    void onFailure(VolleyError error);
}
