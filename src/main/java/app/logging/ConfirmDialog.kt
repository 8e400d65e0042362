package app.logging

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.survey.network.SurveyRequestSender
import app.survey.network.UrlBuilder
import callback.ResponseCallback
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.textfield.TextInputLayout
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.customview.view.CustomProgressDialog
import listener.ActionResultListener
import org.json.JSONObject
import com.zoho.survey.util.custom.PreferenceManager as PreferenceStore
import res.LayoutIds
import res.StringIds
import res.ViewIds

/**
 * Shows the password, confirmation and notice dialogs for one uniqueId. Every outcome goes to
 * callBack together with actionTag, so one listener can tell the actions apart.
 */
class ConfirmDialog(context: Context, uniqueId: String?, actionTag: String, callBack: ActionResultListener?) {

    var uniqueId: String? = uniqueId
    var context: Context = context
    var actionTag: String = actionTag
    var callBack: ActionResultListener? = callBack

    /**
     * Asks for the collector's offline password. With no network it only shows a toast, and
     * callBack is not called.
     */
    fun showPrompt(title: String, message: String) {
        if (!NetworkChecker.isOnline(context)) {
            ToastHelper.showToast(StringIds.no_network)
            return
        }
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(LayoutIds.popup_text_view_layout, null)
        dialogView.findViewById<TextView>(ViewIds.dialogHeader).text = title
        dialogView.findViewById<TextView>(ViewIds.dialogMsg).text = message
        builder.setView(dialogView)
        val passwordInput = dialogView.findViewById<EditText>(ViewIds.passTxtView)
        ViewUtils.showKeyboard(passwordInput)

        builder.setPositiveButton(context.getString(StringIds.alert_ok)) { _, _ ->
            ViewUtils.hideKeyboard(context)
            // Passwords shorter than six characters never reach the server.
            if (passwordInput.text.length < 6) {
                showFailure()
            } else {
                (context as BaseActivity).customProgressDialog = CustomProgressDialog(context)
                sendPassword(passwordInput.text.toString())
            }
        }
        builder.setNegativeButton(context.getString(StringIds.alert_cancel)) { dialog, _ ->
            dialog.cancel()
            (context as BaseActivity).hideProgressDialog()
            callBack?.onActionResult(false, actionTag)
        }
        builder.show()
    }

    /**
     * The upload confirmation asks for the offline password too, since the upload needs the
     * password stored under "<uniqueId>_password".
     */
    fun showConfirmation(title: String, message: String) {
        showPrompt(title, message)
    }

    /**
     * Two-button dialog on the password layout with the input hidden. OK reports true and Cancel
     * reports false. An empty title hides the header.
     */
    fun showConfirm(title: String, message: String) {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(LayoutIds.popup_text_view_layout, null)
        val header = dialogView.findViewById<TextView>(ViewIds.dialogHeader)
        header.text = title
        if (title.isEmpty()) {
            header.visibility = View.GONE
            dialogView.setPadding(dialogView.paddingLeft, 10, dialogView.paddingRight, dialogView.paddingBottom)
        }
        dialogView.findViewById<EditText>(ViewIds.passTxtView).visibility = View.GONE
        dialogView.findViewById<TextInputLayout>(ViewIds.textInputLayout).visibility = View.GONE
        dialogView.findViewById<TextView>(ViewIds.dialogMsg).text = message
        builder.setView(dialogView)
        builder.setPositiveButton(context.getString(StringIds.alert_ok)) { _, _ ->
            callBack?.onActionResult(true, actionTag)
        }
        builder.setNegativeButton(context.getString(StringIds.alert_cancel)) { dialog, _ ->
            dialog.cancel()
            callBack?.onActionResult(false, actionTag)
        }
        builder.show()
    }

    /**
     * A warning leaves the choice to go on or not, so it has OK and Cancel.
     */
    fun showWarning(title: String, message: String) {
        showConfirm(title, message)
    }

    /**
     * The listener acts on OK only (for example it opens the store listing), so Cancel is offered.
     */
    fun showMessage(title: String, message: String) {
        showConfirm(title, message)
    }

    fun showAlert(title: String, message: String) {
        showInfo(title, message)
    }

    fun show(title: String, message: String) {
        showInfo(title, message)
    }

    /**
     * Single-button notice whose OK reports true. An empty title hides the header.
     */
    fun showInfo(title: String, message: String) {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(LayoutIds.single_msg_popup, null)
        val header = dialogView.findViewById<TextView>(ViewIds.dialogHeader)
        if (title.isEmpty()) {
            header.visibility = View.GONE
            dialogView.setPadding(dialogView.paddingLeft, 10, dialogView.paddingRight, dialogView.paddingBottom)
        } else {
            header.text = title
        }
        dialogView.findViewById<TextView>(ViewIds.dialogMsg).text = message
        builder.setView(dialogView)
        builder.setNegativeButton(context.getString(StringIds.alert_ok)) { dialog, _ ->
            dialog.cancel()
            callBack?.onActionResult(true, actionTag)
        }
        builder.show()
    }

    /**
     * Posts the password form (uniqueid, survey_pwd). A status other than "failed" is a success:
     * the returned PASSWORD is kept under "<uniqueId>_password" for the response upload.
     */
    private fun sendPassword(password: String) {
        val callback = object : ResponseCallback {
            override fun onSuccess(response: String) {
                val responseObj = JSONObject(response)
                if (responseObj.getString("status") != "failed") {
                    PreferenceStore.preferencePutString(uniqueId + "_password", responseObj.getString("PASSWORD"))
                    callBack?.onActionResult(true, actionTag)
                } else {
                    showFailure()
                }
            }

            override fun onError(volleyError: VolleyError) {
                try {
                    showFailure()
                } catch (e: Exception) {
                }
            }
        }
        val params = HashMap<String, String>()
        params["uniqueid"] = uniqueId!!
        params["survey_pwd"] = password
        SurveyRequestSender(
            Request.Method.POST, UrlBuilder.INSTANCE.offlinePasswordUrl, callback, "offline",
            "application/x-www-form-urlencoded; charset=UTF-8", params
        )
    }

    /**
     * Shared by short passwords, a "failed" status and request errors. Dismissing it hides the
     * progress dialog and reports false.
     */
    private fun showFailure() {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(LayoutIds.single_msg_popup, null)
        dialogView.findViewById<TextView>(ViewIds.dialogHeader).text = context.getString(StringIds.password)
        dialogView.findViewById<TextView>(ViewIds.dialogMsg).text = context.getString(StringIds.password_error)
        builder.setView(dialogView)
        builder.setNegativeButton(context.getString(StringIds.alert_ok)) { dialog, _ ->
            (context as BaseActivity).hideProgressDialog()
            dialog.cancel()
            callBack?.onActionResult(false, actionTag)
        }
        builder.show()
    }
}
