/*
 * Shows an AlertDialog where the user enters a reference name and an offline survey URL, checks
 * both, and then adds an entry to the saved survey list or replaces one. showSurveyDialog inflates
 * the layout into dialogView and wires the buttons, so it must run before saveSurvey, which reads
 * the inputs from dialogView. The duplicate checks read the raw "survey_list" preference as a JSON
 * array, while writes go through SurveyStore's loadSurveyList and saveSurveyList. In edit mode the
 * URL field is locked and the entry with that URL is replaced in place. After a successful save
 * the RefreshListener is notified and the dialog is dismissed.
 */
package app.analytics

import res.LayoutIds
import res.StringIds
import res.ViewIds
import callbacks.RefreshListener
import com.zoho.survey.util.custom.PreferenceManager
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.logging.SurveyStore
import app.survey.network.StringResources
import org.json.JSONArray
import org.json.JSONObject

class SurveyUrlDialog (
    private val context: Context,
    private val editMode: Boolean,
    private val callBack: RefreshListener
) {

    /**
     * Holds the inflated layout set by showSurveyDialog, and every later view lookup goes through
     * it.
     */
    private var dialogView: LinearLayout? = null
    private val surveyStore: SurveyStore = SurveyStore()

        private fun onSaveClick(dialog: AlertDialog, view: View?) {
            saveSurvey(dialog)
        }

        private fun onCancelClick(dialog: AlertDialog, view: View?) {
            dialog.dismiss()
        }

        /**
         * Returns true when a saved entry other than the one being edited already uses refName. An
         * empty preference means there are no entries, and any parse failure or missing key counts
         * as a duplicate, which blocks the save.
         */
        fun isRefNameDuplicate(refName: String, url: String?): Boolean {
            try {
                val surveyListStr  = PreferenceManager.preferenceGetString("survey_list", "")
                if (surveyListStr == "") {
                    return false
                }
                val array = JSONArray(surveyListStr)
                for (surveyObj in surveyStore.toJsonObjectList(array)) {
                    // In edit mode the entry being edited, found by its URL, is not a duplicate of itself.
                    if (surveyObj.getString("survey_ref_name").equals(refName) && !(editMode && surveyObj.getString("survey_url") == url)) {
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                return true
            }
        }

        /**
         * Runs the same scan as isRefNameDuplicate but on survey_url, with no edit-mode exception,
         * and errors again count as duplicates.
         */
        fun isUrlDuplicate(url: String): Boolean {
            try {
                val surveyListStr = PreferenceManager.preferenceGetString("survey_list", "")
                if (surveyListStr == ""){
                    return false
                }
                val array = JSONArray(surveyListStr)
                for (surveyObj in surveyStore.toJsonObjectList(array)) {
                    if (surveyObj.getString("survey_url").equals(url)) {
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                return true
            }
        }

        fun saveSurvey(dialog: AlertDialog) {
            val refNameEdit = dialogView?.findViewById<EditText?>(ViewIds.refNameInput)
            val urlEdit = dialogView?.findViewById<EditText?>(ViewIds.urlInput)
            // If a view is missing, the nullable toString gives the text "null" rather than an
            // empty string.
            val surveyRefName = refNameEdit?.getText().toString()
            val surveyUrl = urlEdit?.getText().toString()
            val error = dialogView?.findViewById<TextView?>(ViewIds.errorText)
            // Hides any error from an earlier attempt before the checks run again.
            error?.visibility = View.GONE
            // Only the first failing check is shown, in this order: empty name, empty URL,
            // malformed URL, no "/offline/" path, duplicate name, then duplicate URL for new
            // entries only.
            if (surveyRefName == "") {
                showError(error!!, StringResources.getStringResource(StringIds.refNameEmpty))
            } else if (surveyUrl == "") {
                showError(error!!, StringResources.getStringResource(StringIds.urlEmpty))
            } else if (!isValidUrl(surveyUrl) && !surveyUrl.contains("https")) {
                showError(error!!, StringResources.getStringResource(StringIds.invalidUrl))
            } else if (!surveyUrl!!.contains("/offline/")) {
                showError(error!!, StringResources.getStringResource(StringIds.invalidUrl))
            } else if (isRefNameDuplicate(surveyRefName, surveyUrl)) {
                showError(error!!, StringResources.getStringResource(StringIds.refNameExists))
            } else if (isUrlDuplicate(surveyUrl) && !editMode) {
                showError(error!!, StringResources.getStringResource(StringIds.urlExists))
            } else {
                if (editMode) {
                    // Finds the index of the entry whose URL matches. The URL field is locked in
                    // edit mode, so it still matches the entry being edited.
                    val surveyList = surveyStore.loadSurveyList()
                    var position = 0;
                    for (surveyObj in surveyList) {
                        if ((surveyObj.getString("survey_url").equals(surveyUrl)))
                            break
                        position++
                    }
                    // Removing and then inserting at the same position keeps the entry's place in
                    // the list.
                    surveyList.removeAt(position);

                    val surveyObj = JSONObject()
                    surveyObj.put("survey_url", surveyUrl)
                    surveyObj.put("survey_ref_name", surveyRefName)
                    // getUniqueId also writes the offlineDomain preference as a side effect.
                    surveyObj.put("uniqueId", getUniqueId(surveyUrl))

                    surveyList.add(position, surveyObj)
                    surveyStore.saveSurveyList(surveyList)
                    callBack.onRefresh()
                    dialog.dismiss()
                } else {
                    val surveyObj = JSONObject()

                    surveyObj.put("survey_url", surveyUrl)
                    surveyObj.put("survey_ref_name", surveyRefName)
                    surveyObj.put("uniqueId", getUniqueId(surveyUrl))
                    val surveyList = surveyStore.loadSurveyList()
                    surveyList.add(surveyObj)
                    surveyStore.saveSurveyList(surveyList)
                    callBack.onRefresh()
                    dialog.dismiss()
                }
            }
        }

        fun getUniqueId(urlStr: String): String {
            var uri = Uri.parse(urlStr)
            var uniqueId = ""
            if (uri.lastPathSegment != null){
                if (urlStr.contains("?lang=")) {
                    val newDomain = uri.scheme + "://" + uri.host + uri.path
                    uri = Uri.parse(newDomain)
                }
                uniqueId = uri.lastPathSegment!!
            }
            PreferenceManager.preferencePutString("offlineDomain", uri.scheme + "://" + uri.host + "/")
            return uniqueId
        }

        /**
         * Both Android's WEB_URL pattern and URLUtil.isValidUrl must accept the string, and null
         * returns false.
         */
        fun isValidUrl(url: String?): Boolean {
            url ?: return false
            return if (Patterns.WEB_URL.matcher(url).matches() && URLUtil.isValidUrl(url)) {
                true
            } else {
                false
            }
        }

        fun showError(errorTextView: TextView, text: String) {
            errorTextView.visibility = View.VISIBLE
            errorTextView.text = text
        }

        /**
         * position indexes the stored list and is read only in edit mode, to fill in the fields.
         */
        fun showSurveyDialog(position: Int = 0) {
            val builder = AlertDialog.Builder(context)
            val inflater = LayoutInflater.from(context)
            dialogView = inflater.inflate(LayoutIds.surveyDialog, null) as LinearLayout
            builder.setView(dialogView)
            // builder.show() returns the dialog that both button handlers later dismiss.
            val dialog = builder.show()
            if (editMode){
                val refNameEdit: TextView? = dialogView?.findViewById(ViewIds.refNameInput)
                val urlEdit: EditText? =
                    dialogView?.findViewById(ViewIds.urlInput)
                val surveyList = surveyStore.loadSurveyList()
                val surveyObj: JSONObject = surveyList.get(position)
                urlEdit?.setText(surveyObj["survey_url"] as String)
                refNameEdit?.setText(surveyObj["survey_ref_name"] as String)
                // The URL cannot be changed while editing, because saveSurvey finds the entry to
                // replace by that URL.
                urlEdit?.setEnabled(false)
                urlEdit?.setSingleLine(false)
            }
            val saveSurvey = dialogView?.findViewById<Button?>(ViewIds.saveButton)
            saveSurvey?.setOnClickListener { view -> onSaveClick(dialog, view) }
            val cancel = dialogView?.findViewById<Button?>(ViewIds.cancelButton)
            cancel?.setOnClickListener { view -> onCancelClick(dialog, view) }
        }
}
