/*
 * Delivers a request's outcome, either a response string or a Volley error.
 */
package callback;

import com.android.volley.VolleyError;

public interface ResponseCallback {

    void onSuccess(String result);

    void onError(VolleyError error);
}
