/*
 * Exposes three methods to JavaScript in a web page through @JavascriptInterface.
 * nativeOfflineForm and viewIndividualResp only print an empty string, while viewUplodedFile
 * parses a JSON message and passes its three string fields to the hosting activity's openFile.
 */
package app.analytics

import android.content.Context
import android.webkit.JavascriptInterface
import com.zoho.survey.activity.survey.ZSIndividualRespActivity
import org.json.JSONObject

class JsBridge (val context: Context) {
        @JavascriptInterface
        fun nativeOfflineForm() {
            print("")

        }

        @JavascriptInterface
        fun viewIndividualResp() {
            print("")
        }

        @JavascriptInterface
        fun viewUplodedFile(msg: String) {
            val json1 = JSONObject(msg)
            // The context must be a ZSIndividualRespActivity, or the cast throws.
            val activity: ZSIndividualRespActivity = context as ZSIndividualRespActivity
            val questionId = json1["questionId"] as String
            val fieldId = json1["fieldId"] as String
            val fileIndex = json1["fileIndex"] as String
            activity.openFile(questionId, fieldId, fileIndex)
        }
    }
