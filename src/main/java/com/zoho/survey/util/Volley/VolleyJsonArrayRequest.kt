/*
 * A Volley request that sends an optional JSON array body with caller-built headers and parses the
 * reply as a JSONArray. When ZIAMCryptWrapper encryption is on, it first tries to decrypt the
 * reply using the key from the Waf-Encryption-Key response header. Error bodies are turned into
 * plain message errors.
 */
package com.zoho.survey.util.Volley

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.ZIAMCryptWrapper
import org.json.JSONArray
import org.json.JSONException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * The array is serialised with toString; a null array sends no body.
 */
class VolleyJsonArrayRequest(method: Int, url: String, jsonArrayRequest: JSONArray?, val headerMap: HashMap<String, String>, listener: Response.Listener<JSONArray>, errorListener: Response.ErrorListener) : JsonRequest<JSONArray>(method,url,jsonArrayRequest?.toString(),listener,errorListener) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONArray> {
        return try {
                // The raw text is decoded first, using the charset from the response headers, so
                // it is ready for the fallback below.
                val jsonString = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
                // Decryption is tried for any status code; if decryptData returns null or empty
                // text, the raw text is parsed instead.
                if (ZIAMCryptWrapper.encryptionEnabledStatus){
                    val decrypted = ZIAMCryptWrapper.getInstance(ZSurveyDelegate.getInstance(), ZIAMCryptWrapper.getHost(url)).decryptData(response.data,response.headers?.get("Waf-Encryption-Key") ?: "")
                    val decryptedString = if (decrypted != null) String(decrypted, Charsets.UTF_8) else ""
                    if(decryptedString != "") return Response.success(JSONArray(decryptedString), HttpHeaderParser.parseCacheHeaders(response))
                }
                Response.success(JSONArray(jsonString),HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: UnsupportedEncodingException) {
                Response.error(ParseError(e))
            } catch (je: JSONException) {
                Response.error(ParseError(je))
            } catch (e : Exception){
                // Any failure, including invalid JSON in decrypted text or an unknown charset,
                // becomes a ParseError.
                Response.error(ParseError(e))
            }
    }

    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        if (volleyError == null) {
            return super.parseNetworkError(volleyError)
        }
        // A non-empty error body replaces the error with a new VolleyError whose message is that
        // text; the original status code and headers are not carried over. An empty body keeps the
        // original error.
        volleyError.let {
            if (it.networkResponse != null && it.networkResponse.data != null)
                if (String(it.networkResponse.data, Charsets.UTF_8).length > 0)
                    return VolleyError(String(it.networkResponse.data, Charsets.UTF_8))
        }
        return volleyError
    }

    /**
     * Volley sends exactly the map built by ApiRequestManager.
     */
    override fun getHeaders(): MutableMap<String, String> {
        return headerMap
    }
}
