/*
 * Shows a password prompt, a two-button confirm and a one-button notice, and reports each choice
 * to callBack as onActionResult(ok, actionConstant), so one listener can tell several dialogs
 * apart by the tag. The prompt sends input of six or more characters to the offline-password
 * endpoint together with uniqueId. When the reply's status is not "failed", it saves the returned
 * PASSWORD in preferences and reports true. Short input, a failed status and a request error all
 * lead to showFailurePopUp, whose OK reports false. The prompt and failure paths cast context to
 * BaseActivity to manage its progress dialog, so they need such an activity.
 */
package app.logging

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.textfield.TextInputLayout
import com.zoho.survey.R
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.customview.view.CustomProgressDialog
import app.survey.network.StringResources.getStringResource as getStringFromResource
import app.survey.network.SurveyRequestSender
import app.survey.network.UrlBuilder
import callback.ResponseCallback
import listener.ActionResultListener
import com.zoho.survey.util.custom.PreferenceManager
import org.json.JSONObject

class ConfirmDialog(context: Context, uniqueId: String?, actionTag: String, callBack: ActionResultListener?) {

    /**
     * Used as the preference key prefix and as the uniqueid form field; it must be non-null by the
     * time setOfflinePassword runs.
     */
    var uniqueId: String? = uniqueId
    var context: Context = context
    /**
     * Passed back unchanged with every result.
     */
    var actionConstant: String = actionTag
    var callBack: ActionResultListener? = callBack

    fun showPrompt(titleStr: String, messageStr: String) {
        // Without a network only a toast appears: no dialog is built and no result is reported.
        if (!NetworkChecker.isConnected(context)) {
            ToastHelper.showToastText(context.getString(R.string.no_network))
            return
        }
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.popup_text_view_layout, null)
        val dialogHeader = dialogView.findViewById(R.id.dialogHeader) as TextView
        dialogHeader.text = titleStr
        val dialogMsg = dialogView.findViewById(R.id.dialogMsg) as TextView
        dialogMsg.text = messageStr
        builder.setView(dialogView)
        val editText = dialogView.findViewById(R.id.passTxtView) as EditText
        ViewUtils.showKeyboard(editText)

        builder.setPositiveButton(getStringFromResource(R.string.alert_ok)) { _, _ ->

            val passTxtView = dialogView.findViewById(R.id.passTxtView) as EditText
            ViewUtils.hideKeyboard(context)

            // For example, "abc12" (5 characters) opens the failure popup without any request,
            // while "abc123" is sent to the server.
            if (passTxtView.text.length < 6) {
                showFailurePopUp()
            } else {
                (context as BaseActivity).customProgressDialog = CustomProgressDialog(context)
                setOfflinePassword(passTxtView.text.toString())
            }
        }
        // Cancelling hides any progress dialog and reports false.
        builder.setNegativeButton(getStringFromResource(R.string.alert_cancel)) { dialog, _ ->
            dialog.cancel()
            (context as BaseActivity).hideProgressDialog()
            if (callBack != null) {
                callBack?.onActionResult(false, actionConstant)
            }
        }
        builder.show()
    }

    /**
     * Uses the same layout as showPrompt with the input field and its layout hidden; OK reports
     * true and Cancel reports false.
     */
    fun showConfirm(titleStr: String, messageStr: String) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.popup_text_view_layout, null)
        val dialogHeader = dialogView.findViewById(R.id.dialogHeader) as TextView
        dialogHeader.text = titleStr
        // With no title, the header is removed and a top padding of 10 pixels takes its place.
        if (titleStr.isEmpty()) {
            dialogHeader.visibility = View.GONE
            dialogView.setPadding(dialogView.paddingLeft, 10, dialogView.paddingRight, dialogView.paddingBottom)
        }
        val editText = dialogView.findViewById(R.id.passTxtView) as EditText
        editText.visibility = View.GONE
        val editTextLayout = dialogView.findViewById(R.id.textInputLayout) as TextInputLayout
        editTextLayout.visibility = View.GONE
        val dialogMsg = dialogView.findViewById(R.id.dialogMsg) as TextView
        dialogMsg.text = messageStr
        builder.setView(dialogView)

        // Closing the dialog with Back or an outside tap triggers neither button, so no result is
        // reported then.
        builder.setPositiveButton(getStringFromResource(R.string.alert_ok)) { _, _ ->
            if (callBack != null) {
                callBack?.onActionResult(true, actionConstant)
            }
        }
        builder.setNegativeButton(getStringFromResource(R.string.alert_cancel)) { dialog, _ ->
            dialog.cancel()
            if (callBack != null) {
                callBack?.onActionResult(false, actionConstant)
            }
        }
        builder.show()
    }


    /**
     * Posts the password as a form; the reply arrives in the callback below.
     */
    fun setOfflinePassword(passwordTxt: String) {

        val callback = object : ResponseCallback {
            override fun onSuccess(response: String) {
                val responseObj = JSONObject(response)
                val status = responseObj.getString("status")

                // Any status other than "failed" counts as success, and the reply must then
                // contain PASSWORD, or getString throws.
                if (status != "failed") {
                    val password = responseObj.getString("PASSWORD")
                    // For a uniqueId of "abc", the key is "abc_password".
                    PreferenceManager.preferencePutString(uniqueId + "_password", password)
                    if (callBack != null)
                        callBack?.onActionResult(true, actionConstant)
                } else {
                    showFailurePopUp()
                }
            }

            override fun onError(error: VolleyError) {
                // Any exception thrown while showing the popup is dropped here.
                try {
                    showFailurePopUp()
                } catch (e: Exception) {
                }
            }
        }
        val passwordURL = UrlBuilder.INSTANCE.offlinePasswordUrl

        val map = HashMap<String, String>()
        // The !! throws a NullPointerException when uniqueId is null.
        map.put("uniqueid", uniqueId!!)
        map.put("survey_pwd", passwordTxt)
        // The request is tagged "offline" and sends the map URL-encoded as UTF-8.
        SurveyRequestSender(Request.Method.POST, passwordURL, callback, "offline",
                "application/x-www-form-urlencoded; charset=UTF-8", map)
    }


    /**
     * Fixed title and message about a wrong password; its OK also hides the progress dialog that
     * the prompt opened.
     */
    fun showFailurePopUp() {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.single_msg_popup, null)
        val dialogHeader = dialogView.findViewById(R.id.dialogHeader) as TextView
        dialogHeader.text = getStringFromResource(R.string.password)
        val dialogMsg = dialogView.findViewById(R.id.dialogMsg) as TextView
        dialogMsg.text = getStringFromResource(R.string.password_error)
        builder.setView(dialogView)

        builder.setNegativeButton(getStringFromResource(R.string.alert_ok)) { dialog, _ ->
            (context as BaseActivity).hideProgressDialog()
            dialog.cancel()
            if (callBack != null) {
                callBack?.onActionResult(false, actionConstant)
            }
        }
        builder.show()
    }

    /**
     * Single-button notice whose OK reports true. An empty title is handled as in showConfirm.
     */
    fun showInfo(title: String, msg: String) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.single_msg_popup, null)
        val dialogHeader = dialogView.findViewById(R.id.dialogHeader) as TextView
        if (title.isEmpty()) {
            dialogHeader.visibility = View.GONE
            dialogView.setPadding(dialogView.paddingLeft, 10, dialogView.paddingRight, dialogView.paddingBottom)
        } else
            dialogHeader.text = title


        val dialogMsg = dialogView.findViewById(R.id.dialogMsg) as TextView
        dialogMsg.text = msg
        builder.setView(dialogView)

        // Unlike the other dialogs, this single button reports true.
        builder.setNegativeButton(getStringFromResource(R.string.alert_ok)) { dialog, _ ->
            dialog.cancel()
            if (callBack != null && callBack != null) {
                callBack?.onActionResult(true, actionConstant)
            }
        }
        builder.show()
    }

    // The other names the screens call these dialogs by.
    fun showConfirmation(title: String, message: String) = showPrompt(title, message)
    /**
     * showConfirmation is the password prompt, not showConfirm; showWarning and showMessage are
     * the two-button confirm, and showAlert and show are the single-button notice.
     */
    fun showWarning(title: String, message: String) = showConfirm(title, message)
    fun showMessage(title: String, message: String) = showConfirm(title, message)
    fun showAlert(title: String, message: String) = showInfo(title, message)
    fun show(title: String, message: String) = showInfo(title, message)
}
