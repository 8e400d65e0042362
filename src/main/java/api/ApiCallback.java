/*
 * Takes a request's JSON result, or the Volley error instead.
 */
package api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ApiCallback {

    void onSuccess(JSONObject result);

    void onError(VolleyError error);
}
