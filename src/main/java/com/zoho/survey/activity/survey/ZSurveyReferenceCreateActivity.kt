/*
 * Shows a dialog for adding or editing a guest survey reference, made of a name and an offline
 * survey URL, then checks the input and saves it to the guest survey list held by ZSRespParser.
 * showCreateSurveyPopUp inflates the layout into createSurveyView, and checkSurveyInfoAndCreate
 * reads its fields from that view, so the popup must be shown before saving. Saving runs the
 * checks in a fixed order, and the first one that fails puts its message in the error label. Input
 * that passes every check is stored as a JSON object with survey_url, survey_ref_name and
 * uniqueId, after which the listener's onCompletion runs and the dialog closes.
 */
package com.zoho.survey.activity.survey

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
import com.zoho.survey.R
import com.zoho.survey.util.Callback.ZSurveyReferenceCreateListener
import com.zoho.survey.util.Volley.getStringFromResource
import com.zoho.survey.util.common.ZSRespParser
import com.zoho.survey.util.custom.PreferenceManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Matcher

class ZSurveyReferenceCreateActivity(
    context: Context,
    isEditMode: Boolean,
    callBack: ZSurveyReferenceCreateListener
) {
    var context: Context
    var respParser: ZSRespParser = ZSRespParser()
    var callback: ZSurveyReferenceCreateListener
    var isEditMode: Boolean = false
    /**
     * Stays null until showCreateSurveyPopUp inflates the layout, and every later view lookup goes
     * through it.
     */
    var createSurveyView: LinearLayout? = null
    init {
        this.context = context
        this.isEditMode = isEditMode
        this.callback = callBack
    }

    /**
     * editIndex picks the stored guest survey whose URL and name prefill the fields; it is read
     * only in edit mode.
     */
    fun showCreateSurveyPopUp(editIndex:Int = 0) {

        val alert = AlertDialog.Builder(context)
        val surveyPopupLayout = LayoutInflater.from(context) as LayoutInflater
        createSurveyView = surveyPopupLayout.inflate(R.layout.create_survey_info, null) as LinearLayout
        alert.setView(createSurveyView)
        val alertDialog = alert.show()
        if(isEditMode){
            val surveyRefNameText:EditText? = createSurveyView?.findViewById(R.id.surveyRefNameText) as EditText?
            val surveyURLText:EditText? = createSurveyView?.findViewById(R.id.surveyURLText) as EditText?
            val guestSurveyInfo = respParser.getGuestSurveyInfoArrList().get(editIndex)
            surveyURLText?.setText(guestSurveyInfo["survey_url"] as String)
            surveyRefNameText?.setText(guestSurveyInfo["survey_ref_name"] as String)
            // The URL cannot be changed while editing because saving finds the entry being edited
            // by matching this URL.
            surveyURLText?.isEnabled = false
            surveyURLText?.setSingleLine(false)
        }
        val surveyInfoSaveBtn: Button? = createSurveyView?.findViewById(R.id.saveBtn) as Button?
        surveyInfoSaveBtn?.setOnClickListener {
            checkSurveyInfoAndCreate(alertDialog)
        }
        val surveyInfoCloseBtn: Button? = createSurveyView?.findViewById(R.id.closeBtn) as Button?
        surveyInfoCloseBtn?.setOnClickListener {
            alertDialog.dismiss()
        }
    }
    /**
     * Returns true only when Android's WEB_URL pattern matches the whole string and URLUtil also
     * accepts it; null gives false.
     */
    fun isUrlValid(url: String?): Boolean {
        if (url == null) return false
        val matcher: Matcher = Patterns.WEB_URL.matcher(url)
        return matcher.matches() && URLUtil.isValidUrl(url)
    }
    fun checkSurveyInfoAndCreate(dialog: AlertDialog){
        val surveyRefNameText: EditText? = createSurveyView?.findViewById(R.id.surveyRefNameText) as EditText?
        val surveyURLText:EditText? = createSurveyView?.findViewById(R.id.surveyURLText) as EditText?
        val surveyRefName = surveyRefNameText?.text.toString()
        val surveyURL = surveyURLText?.text.toString()
        val errorTextView:TextView? = createSurveyView?.findViewById(R.id.errorTxtView) as TextView?
        errorTextView?.visibility = View.GONE
        if(surveyRefName.equals("")){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_survey_name_empty))
        }
        else if(surveyURL.equals("")){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_survey_url_empty))
        }
        else if(!isUrlValid(surveyURL) && !surveyURL.contains("https")){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_survey_invalid))
        }
        else if(!surveyURL.contains("/offline/")){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_survey_invalid))
        }
        else if(checkIfRefNameAlreadyExists(surveyRefName, surveyURL)){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_duplicate_ref))
        }
        else if(checkIfURLAlreadyExists(surveyURL) && !isEditMode){
            setErrorLblText(errorTextView!!, getStringFromResource(R.string.err_duplicate_url))
        }
        else{
            if(isEditMode){
                val guestSurveyInfoArrList = respParser.getGuestSurveyInfoArrList()
                // Find the entry being edited by its URL and replace it in place
                var index = 0
                for (i in guestSurveyInfoArrList){
                    if(i.getString("survey_url") == surveyURL){
                        break
                    }
                    index++
                }
                // The rebuilt object goes back in at the same index, so the entry keeps its place
                // in the list.
                guestSurveyInfoArrList.removeAt(index)
                val surveyInfoObj = JSONObject()
                surveyInfoObj.put("survey_url", surveyURL)
                surveyInfoObj.put("survey_ref_name", surveyRefName)
                surveyInfoObj.put("uniqueId", getUniqueIdFromURL(surveyURL))
                guestSurveyInfoArrList.add(index, surveyInfoObj)
                respParser.storeGuestSurveyInfoInArrList(guestSurveyInfoArrList)
                callback.onCompletion()
                dialog.dismiss()
            }
            else{
                // A new reference is appended to the end of the stored list.
                val surveyInfoObj = JSONObject()
                surveyInfoObj.put("survey_url", surveyURL)
                surveyInfoObj.put("survey_ref_name", surveyRefName)
                surveyInfoObj.put("uniqueId", getUniqueIdFromURL(surveyURL))
                val guestSurveyInfoArrList =  respParser.getGuestSurveyInfoArrList()
                guestSurveyInfoArrList.add(surveyInfoObj)
                respParser.storeGuestSurveyInfoInArrList(guestSurveyInfoArrList)
                callback.onCompletion()
                dialog.dismiss()
            }
        }
    }
    fun getUniqueIdFromURL(urlStr:String): String{
        val surveyUri: Uri = Uri.parse(urlStr);
        var uniqueId = ""
        if(surveyUri.lastPathSegment!=null){
            var newSurveyUri = surveyUri
            if(urlStr.contains("?lang=")){
                newSurveyUri = Uri.parse(surveyUri.getScheme() + "://" + surveyUri.getHost() + surveyUri.getPath())
            }
            uniqueId = newSurveyUri.lastPathSegment!!
        }
        PreferenceManager.preferencePutString("offlineDomain", surveyUri.getScheme() + "://" + surveyUri.getHost() + "/")
        return uniqueId
    }
    /**
     * The label is made visible here because checkSurveyInfoAndCreate hides it at the start of
     * every save attempt.
     */
    fun setErrorLblText(errorTextView:TextView, text:String){
        errorTextView.visibility = View.VISIBLE
        errorTextView.setText(text)
    }
    /**
     * Compares url exactly against each stored survey_url in the "survey_list" preference. An
     * empty preference gives false, while any exception from parsing or a missing key gives true.
     */
    fun checkIfURLAlreadyExists(url:String): Boolean{
        var surveyInfoArrList =  arrayListOf<JSONObject>()
        try {
            val surveyInfoListStr = PreferenceManager.preferenceGetString("survey_list", "")
            if (!surveyInfoListStr.equals("")) {
                val surveyListArr = JSONArray(surveyInfoListStr)
                surveyInfoArrList = respParser.getArrayListForJSONArr(surveyListArr)
                for (i in surveyInfoArrList) {
                    if (i.getString("survey_url").equals(url)) {
                        return true
                    }
                }
                return false
            }
            else{
                return false
            }
        } catch (e: Exception) {
            // An unreadable stored list is treated as a duplicate
            return true
        }
    }
    /**
     * A name counts as taken when any stored entry has an equal survey_ref_name. The one exception
     * is in edit mode, when that entry also has the same URL. An empty list gives false, and any
     * exception gives true.
     */
    fun checkIfRefNameAlreadyExists(refName:String, url:String):Boolean{
        var surveyInfoArrList = arrayListOf<JSONObject>()
        try {
            val surveyInfoListStr = PreferenceManager.preferenceGetString("survey_list", "")
            if (!surveyInfoListStr.equals("")) {
                val surveyListArr = JSONArray(surveyInfoListStr)
                surveyInfoArrList = respParser.getArrayListForJSONArr(surveyListArr)
                for (i in surveyInfoArrList) {
                    // In edit mode the entry being edited, found by its URL, is not a duplicate of itself
                    if (i.getString("survey_ref_name").equals(refName) && !(isEditMode && i.getString("survey_url") == url)) {
                        return true
                    }
                }
                return false
            }
            else{
                return false
            }
        } catch (e: Exception) {
            // An unreadable stored list is treated as a duplicate
            return true
        }
    }
}
