package api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of one SurveyRequest: the parsed JSON body, or the Volley error.
 */
public interface ApiCallback {
    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}
