package callback;

import com.android.volley.VolleyError;

/**
 * Result of a string request sent by app.survey.network.SurveyRequestSender: the response body,
 * or the Volley error.
 */
public interface ResponseCallback {

    void onSuccess(String response);

    void onError(VolleyError volleyError);
}
