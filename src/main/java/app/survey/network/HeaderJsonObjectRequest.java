/*
 * Sends a JSON-object request through Volley with caller-supplied headers and adjusts replies
 * before JsonObjectRequest parses them. For a 200 response, an enabled encryption helper first
 * tries to decrypt the body using the URL-derived key and the Waf-Encryption-Key header. If
 * decryption gives nothing, an empty body is swapped for a literal empty object. Error responses
 * are rewritten by parseNetworkError so that the error message is the server's body text.
 */
package app.survey.network;

import app.analytics.EncryptionHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zoho.survey.ZSurveyDelegate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HeaderJsonObjectRequest extends JsonObjectRequest {
    public final HashMap headers;

    public HeaderJsonObjectRequest(int method, String url, JSONObject jsonRequest, HashMap headerMap, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headerMap;
    }

    @Override
    public Map getHeaders() {
        return this.headers;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError == null) {
            return super.parseNetworkError(volleyError);
        }
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            Charset charset = StandardCharsets.UTF_8;
            // Surface a non-empty server error body as the error message.
            if (new String(networkResponse.data, charset).length() > 0) {
                String html = new String(volleyError.networkResponse.data, charset);
                // The replacement error has no networkResponse, so listeners get the body text but
                // not the status code.
                volleyError = new VolleyError(html);
            }
        }
        return volleyError;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Responses with any other status, such as 201 or 204, skip both decryption and the
            // empty-body substitution and go straight to the superclass parser.
            if (response.statusCode == 200) {
                // With encryption on, a non-empty decrypted body takes precedence.
                if (EncryptionHelper.isEnabled()) {
                    ZSurveyDelegate client = ZSurveyDelegate.getInstance();
                    String url = this.getUrl();
                    EncryptionHelper encryption = EncryptionHelper.create(client, EncryptionHelper.getKeyFromUrl(url));
                    Map<String, String> responseHeaders = response.headers;
                    String encryptionKey = responseHeaders != null ? responseHeaders.get("Waf-Encryption-Key") : null;
                    if (encryptionKey == null) {
                        encryptionKey = "";
                    }
                    byte[] decryptedBytes = encryption.decrypt(response.data, encryptionKey);
                    String decrypted = decryptedBytes != null ? new String(decryptedBytes, StandardCharsets.UTF_8) : "";
                    if (!decrypted.equals("")) {
                        return Response.success(new JSONObject(decrypted), HttpHeaderParser.parseCacheHeaders(response));
                    }
                }

                // An empty 200 body is parsed as an empty JSON object.
                if (response.data.length == 0) {
                    byte[] emptyJson = "{}".getBytes(StandardCharsets.UTF_8);
                    // The response is rebuilt because NetworkResponse fields are final. The
                    // status, the notModified flag, the timing and the header list are carried
                    // over, and only the data changes.
                    response = new NetworkResponse(response.statusCode, emptyJson, response.notModified, response.networkTimeMs, response.allHeaders);
                }
            }
        } catch (Exception ignored) {
        }

        // This is also reached after a swallowed exception, such as a failed decryption, so the
        // superclass parses whichever response is current at that point.
        return super.parseNetworkResponse(response);
    }
}
