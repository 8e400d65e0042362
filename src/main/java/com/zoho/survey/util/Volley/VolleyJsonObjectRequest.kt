/*
 * A Volley request for JSON object replies. When ZIAMCryptWrapper encryption is on, it decrypts
 * successful responses, and it treats an empty 200 body as an empty object. Anything else falls
 * back to JsonObjectRequest's own parsing, and error bodies are turned into plain message errors.
 */
package com.zoho.survey.util.Volley

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.ZIAMCryptWrapper
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * The body is handled by JsonObjectRequest; only the headers come from headerMap.
 */
class VolleyJsonObjectRequest(method: Int, url: String, jsonRequest: JSONObject?, val headerMap: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) 
    : JsonObjectRequest(method,url,jsonRequest,listener, errorListener) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        var jsonString = ""
        try {
            // Only status 200 is decrypted; other codes go straight to the default parser.
            if(response.statusCode == 200){
                if (ZIAMCryptWrapper.encryptionEnabledStatus){
                    // A missing Waf-Encryption-Key header passes an empty key.
                    val decrypted = ZIAMCryptWrapper.getInstance(ZSurveyDelegate.getInstance(), ZIAMCryptWrapper.getHost(url)).decryptData(response.data,response.headers?.get("Waf-Encryption-Key") ?: "")
                    jsonString = if (decrypted != null) String(decrypted, Charsets.UTF_8) else ""
                    // Empty decrypted text does not return here; it drops through to the checks
                    // below.
                    if(jsonString != "") return Response.success(
                        JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                }
            }
            // A 200 reply with zero bytes is rebuilt with the two bytes of "{}", so the superclass
            // returns a JSONObject with no keys instead of a ParseError.
            if(response.statusCode == 200 && response.data.isEmpty()) {
                val byteArray = "{}".toByteArray(StandardCharsets.UTF_8)
                val newNetworkResponse = NetworkResponse(response.statusCode, byteArray, response.notModified, response.networkTimeMs, response.allHeaders)
                return super.parseNetworkResponse(newNetworkResponse)
            }
            
        } catch (e: Exception) {
            // Fall back to the default parsing below
        }
        // Reached for non-200 codes, for a 200 body that was not decrypted, and after any
        // exception above, which is swallowed. Decrypted text that is not valid JSON therefore
        // gets parsed again from the raw bytes.
        return super.parseNetworkResponse(response)
    }
    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        if (volleyError == null) {
            return super.parseNetworkError(volleyError)
        }
        volleyError.let {
            // A non-empty error body becomes the message of a new VolleyError, without the
            // original status code or headers; an empty body keeps the original error.
            if (it.networkResponse != null && it.networkResponse.data != null){
                if (String(it.networkResponse.data, Charsets.UTF_8).length > 0)
                    return VolleyError(String(it.networkResponse.data, Charsets.UTF_8))
            }
        }
        return volleyError
    }

    /**
     * Volley sends exactly the map built by ApiRequestManager, including the WAF headers on
     * encrypted calls.
     */
    override fun getHeaders(): MutableMap<String, String> {
        return headerMap
    }
}
