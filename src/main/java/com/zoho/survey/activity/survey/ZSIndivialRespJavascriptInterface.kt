/*
 * Bridges JavaScript in a WebView to the individual-response screen. Each method can be called
 * from page script, and viewUplodedFile forwards a file-open request from a JSON message to the
 * hosting activity.
 */
package com.zoho.survey.activity.survey

import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

public class ZSIndivialRespJavascriptInterface(_context: Context) {
    private val context = _context

    @JavascriptInterface
    public fun nativeOfflineForm(){
        print("");
    }

    @JavascriptInterface
    public fun viewIndividualResp(){
        print("");
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    public fun viewUplodedFile(msg : String) {
        // The context must be a ZSIndividualRespActivity and all three fields must be JSON
        // strings, otherwise the casts throw ClassCastException. Malformed JSON or a missing key
        // throws JSONException.
        val jsonObject =  JSONObject(msg)
        (context as ZSIndividualRespActivity).openFile(jsonObject["questionId"] as String,jsonObject["fieldId"] as String,jsonObject["fileIndex"] as String)
    }
}
