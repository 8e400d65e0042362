/*
 * Sends a JSON-array request through Volley with caller-supplied headers and adapts both outcomes
 * before the listeners see them. The optional JSONArray body is turned into a string for
 * JsonRequest, which sends it as UTF-8 JSON. On success, parseNetworkResponse runs first. When
 * encryption is enabled, it tries to decrypt the body with a helper keyed from the URL and with
 * the Waf-Encryption-Key response header, and it falls back to the plain text. On failure,
 * parseNetworkError replaces the error with one whose message is the server's response body.
 */
package app.survey.network;

import app.analytics.EncryptionHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zoho.survey.ZSurveyDelegate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class HeaderJsonArrayRequest extends JsonRequest<JSONArray> {
    public final HashMap headers;

    public HeaderJsonArrayRequest(int method, String url, JSONArray jsonRequest, HashMap headerMap, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null array becomes a null body string, so the request goes out without a body.
        super(method, url, jsonRequest != null ? jsonRequest.toString() : null, listener, errorListener);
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
                // The new error carries only the body text, so the original networkResponse and
                // status code are not attached to it.
                volleyError = new VolleyError(html);
            }
        }
        return volleyError;
    }

    @Override
    public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            byte[] data = response.data;
            // The charset is read from the Content-Type header, and HttpHeaderParser falls back to
            // ISO-8859-1 when none is given. An unknown charset name makes Charset.forName throw,
            // and that ends in a ParseError below.
            Charset charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers));
            String jsonString = new String(data, charset);
            // With encryption on, a non-empty decrypted body takes precedence.
            if (EncryptionHelper.isEnabled()) {
                // This runs for any status this parser receives, not only 200 as in
                // HeaderJsonObjectRequest, and the helper is built afresh for each response from
                // the request's URL.
                ZSurveyDelegate client = ZSurveyDelegate.getInstance();
                String url = this.getUrl();
                EncryptionHelper encryption = EncryptionHelper.create(client, EncryptionHelper.getKeyFromUrl(url));
                Map<String, String> responseHeaders = response.headers;
                // A missing header is passed to decrypt as an empty key rather than as null.
                String encryptionKey = responseHeaders != null ? responseHeaders.get("Waf-Encryption-Key") : null;
                if (encryptionKey == null) {
                    encryptionKey = "";
                }
                byte[] decryptedBytes = encryption.decrypt(response.data, encryptionKey);
                String decrypted = decryptedBytes != null ? new String(decryptedBytes, StandardCharsets.UTF_8) : "";
                // A null or empty decryption result falls through to parsing the undecrypted text
                // read above.
                if (!decrypted.equals("")) {
                    return Response.success(new JSONArray(decrypted), HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Any failure, whether in decryption or in JSON parsing, reaches the error listener as
            // a ParseError.
            result = Response.error(new ParseError(je));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
