/*
 * Receives the outcome of a tagged request: either the parsed response or the Volley error.
 */
package app.survey.network;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onSuccess(
            String requestTag,
            Object response
    );

    void onError(
            String requestTag,
            VolleyError volleyError
    );
}
