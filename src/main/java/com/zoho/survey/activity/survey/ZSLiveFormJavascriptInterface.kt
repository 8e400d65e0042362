/*
 * Handles the JavaScript callbacks that a live survey form page makes through Android's
 * @JavascriptInterface bridge and turns them into state changes on the hosting ZSLiveFormActivity.
 * Every callback casts the constructor context to ZSLiveFormActivity, so the bridge only works
 * when that activity is passed in. The activity fields shared across calls are pageIndex,
 * nextPageId, prevNavPageMarker, and the file lists filePathDictArr and clonedFilePathDictArr,
 * which holds a copy of filePathDictArr taken at each save. Page saves go through
 * ZSOfflineDataStorageManager, and initialSetup resets navigation between responses. Bridge calls
 * do not arrive on the main thread, so view changes are posted with runOnUiThread.
 */
package com.zoho.survey.activity.survey

import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.AppCompatSpinner

import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.util.Callback.volley.ZSRespUploadListerner
import com.zoho.survey.util.Volley.getStringFromResource
import com.zoho.survey.util.common.GeoLocationPermissionUtils
import com.zoho.survey.util.common.LoggerUtil
import com.zoho.survey.util.common.NetworkUtils
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import com.zoho.survey.util.common.ZSPasswordPopUpManager

import org.json.JSONObject

/**
 * The three constructor values are copied into private fields in init and then passed unchanged to
 * every ZSOfflineDataStorageManager this class creates.
 */
class ZSLiveFormJavascriptInterface(_context: Context, isEditForm: Boolean, uniqueId: String, editIndex: Int) {

    /**
     * Passed to storeResponseData. It stays true until the first page save that succeeds, and
     * initialSetup sets it back to true for the next response.
     */
    private var isNewResponse: Boolean = true
    private var isTrashedResponse: Boolean = false
    private var isEditForm: Boolean = false
    private var editIndex = 0
    private var uniqueId = ""
    private val context = _context

    /**
     * Request code given to GeoLocationPermissionUtils when a location is requested.
     */
    val geoLocRequestCode = 1

    init {
        this.isEditForm = isEditForm
        this.uniqueId = uniqueId
        this.editIndex = editIndex
    }

    @JavascriptInterface
    fun updateResponseJsonForDevice(message: String) {
        // JSONObject throws on text that is not valid JSON, so a malformed message stops here
        // before the activity state is touched.
        val response = JSONObject(message)
        (context as ZSLiveFormActivity).setResponseJsonStr(message)
        val sda = ZSOfflineDataStorageManager(context, uniqueId, isEditForm, editIndex)
        // Stores the edited response with an empty next page id, keeping the current
        // back-navigation marker.
        sda.storeEditResponseData(response, "", (context).prevNavPageMarker)
        context.populateFilePathObjFromResp()
        // Takes a fresh copy of the file list so that later back navigation can restore it.
        context.clonedFilePathDictArr = context.getCopyArrFor(context.filePathDictArr)
        context.hideBgView()
    }

    @JavascriptInterface
    fun sendFileDetails(message: String) {
        // The literal "updateResponse" selects the update path for an already saved response. Any
        // other message rebuilds the file list from the response.
        if (message == "updateResponse") {
            (context as ZSLiveFormActivity).updateFileDetailsForOldResponse()
        } else {
            (context as ZSLiveFormActivity).populateFilePathObjFromResp()
            context.clonedFilePathDictArr = context.getCopyArrFor(context.filePathDictArr)
            context.hideBgView()
        }
    }

    @JavascriptInterface
    fun sendFormData(message: String) {
        val response = JSONObject(message)
        (context as ZSLiveFormActivity).setResponseJsonStr(message)
        val sda = ZSOfflineDataStorageManager(context, uniqueId, isEditForm, editIndex)
        // pageIndex goes up by one on every call, before the storage branch is chosen.
        context.pageIndex++
        if (isEditForm) {
            // A language is attached only when one has been set; an empty langParamValue leaves
            // the response unchanged.
            if(context.langParamValue != "") response.put("lang", (context).langParamValue)
            val nextPageId = context.nextPageId
            sda.storeEditResponseData(response, nextPageId, (context).prevNavPageMarker)
        } else if(sda.isMemoryAvailableForStorage()){
            sda.storeResponseData(response, isNewResponse, isTrashedResponse)
        } else {
            ZSPasswordPopUpManager(
                context, null, "", null
            ).showSingleBtnPopUp(getStringFromResource(R.string.upload_info_title), getStringFromResource(R.string.memory_error))
            return
        }
        isNewResponse = false
        context.setLeftMenuItem()
        context.checkForFileUploadQuestion()
        context.checkForDeletedFiles()
        // Files added on this page have now been saved, so the pending list is emptied and the
        // copy is refreshed.
        context.filesAdded.clear()
        context.clonedFilePathDictArr = context.getCopyArrFor(context.filePathDictArr)
        // Moving forward back onto the page where back navigation began clears the marker. For
        // example, going back from page 3 sets the marker to 3 and pageIndex to 2; the next save
        // raises pageIndex to 3, which matches, so the marker returns to -1.
        if ((context).pageIndex == (context).prevNavPageMarker) {
            context.prevNavPageMarker = -1
        }
    }

    @JavascriptInterface
    fun autoUploadFormData(message: String) {

        val listener: ZSRespUploadListerner = object : ZSRespUploadListerner {
            override fun onCompletion(status: Boolean) {}
        }
        // Automatic upload runs only for new responses and only when a network connection exists.
        // The listener ignores the outcome.
        if (!isEditForm && NetworkUtils.haveNetworkConnection(context)) {
            ZSurveyDelegate.getInstance()
                .startResponseUploading((context as ZSLiveFormActivity).uniqueId, (context).surveyId, listener, true)
        }
    }

    @JavascriptInterface
    fun cacheUpdateNotNeeded(msg: String) {
        (context as ZSLiveFormActivity).cacheNotNeeded = true
    }

    @JavascriptInterface
    fun cacheUpdated(msg: String) {
        (context as ZSLiveFormActivity).cacheUpdated = true
    }

    @JavascriptInterface
    fun SubmitBtnTapped(message: String) {
        (context as ZSLiveFormActivity).surveyState = SurveyState.FINISHED
        // Clearing the next page id ends page tracking for the finished response.
        context.nextPageId = ""
        if (isEditForm) {
            SurveyAppLogger.log(context, uniqueId, "response_edited")
            context.goBackToPrevActivity()
        } else {
            context.setRightMenuItem()
            context.setLeftMenuItem()
            SurveyAppLogger.log(context, uniqueId, "survey_submitted")
        }
    }

    @JavascriptInterface
    fun nativeOfflineForm() {
        val testMessage = ""
        print(testMessage)
    }

    @JavascriptInterface
    fun prevPageNavigation(message: String) {
        // Only the first page of a run of back steps is recorded; -1 means no back navigation is
        // in progress.
        if ((context as ZSLiveFormActivity).prevNavPageMarker == -1) {
            context.prevNavPageMarker = context.pageIndex
        }
        context.pageIndex--
        context.setLeftMenuItem()
        // In edit mode, pending deletions are dropped and the file list is restored from the copy
        // taken at the last save. Otherwise the current list becomes the new copy.
        if (isEditForm && (context).fileToBeDeleted.isNotEmpty()) {
            (context).fileToBeDeleted.clear()
            context.filePathDictArr = context.getCopyArrFor(context.clonedFilePathDictArr)
        } else {
            if ((context).fileToBeDeleted.isNotEmpty()) context.checkForFileUploadQuestion()
            context.clonedFilePathDictArr = context.getCopyArrFor(context.filePathDictArr)
        }
    }

    @JavascriptInterface
    fun initSurvey(message: String) {
        (context as ZSLiveFormActivity).surveyState = SurveyState.IN_PROGRESS
        val spinner = context.findViewById<AppCompatSpinner>(R.id.spinner)
        // The language spinner is hidden on the UI thread, and any failure is logged rather than
        // thrown.
        try{ context.runOnUiThread { spinner.visibility = View.GONE } } catch (e: Exception) { LoggerUtil.logException(e) }
        SurveyAppLogger.log(context, uniqueId, "survey_initiated")
        initialSetup()
    }

    @JavascriptInterface
        fun getGeolocation(message: String) {
            // The permission helper works against the activity, using this class's request code.
            val geoLocUtils = GeoLocationPermissionUtils(context as ZSLiveFormActivity, geoLocRequestCode)
            // Both checks run regardless of the first result
            if (geoLocUtils.locationEnabled() and geoLocUtils.isPermissionsGranted()) {
                context.startLocationUpdates()
            } else {
                context.sendErrorLocation()
            }
        }

    @JavascriptInterface
    fun openMediaBrowser(message: String) {
        // questionid and fieldid are kept on the activity so that showMediaDialog knows which
        // field the chosen file belongs to.
        val response = JSONObject(message)
        (context as ZSLiveFormActivity).fileUploadQuestionId = response.get("questionid") as String
        (context).fileUploadFieldId = response.get("fieldid") as String
        context.showMediaDialog()
    }

    @JavascriptInterface
    fun exitForm(message: String) {
        (context as ZSLiveFormActivity).surveyState = SurveyState.FINISHED
        // The kiosk exit is logged only when the exit did not come from the activity's exit
        // button.
        if(!context.exitBtnClicked) {
            SurveyAppLogger.log(context, uniqueId, "exit_kiosk")
        }
        initialSetup(true)
    }

    @JavascriptInterface
    fun gotHomePage(message: String){
        initialSetup(true)
    }

    @JavascriptInterface
    fun checkForFileUploadQuestion(msg: String) {
        (context as ZSLiveFormActivity).filePathDictArr.clear()
        context.clonedFilePathDictArr.clear()
    }

    @JavascriptInterface
    fun removeFileTapped(msg: String) {
        // questionid and fieldid are read as strings and fileIndex as an Int.
        val response = JSONObject(msg)
        (context as ZSLiveFormActivity).removeFileTapped(response.get("questionid") as String, response.get("fieldid") as String, response.get("fileIndex") as Int)
    }

    @JavascriptInterface
    fun removeAllFilesAfterFailedValidation(msg: String) {
        (context as ZSLiveFormActivity).removeAllFilesOfQuestionId(msg)
    }

    @JavascriptInterface
    fun langSelectedInForm(langCode: String) {
        (context as ZSLiveFormActivity).runOnUiThread { (context).loadTheSelectedLangForm(langCode) }
    }

    @JavascriptInterface
    fun takeAnotherResponseTapped() {
        (context as ZSLiveFormActivity).runOnUiThread { context.loadLanguageHomePage() }
    }

    @JavascriptInterface
    fun sendNextPageId(msg: String) {
        (context as ZSLiveFormActivity).nextPageId = msg
        // A new next page id starts page counting again from 0.
        context.pageIndex = 0
    }

    /**
     * Resets per-response state. When isExit is true it also clears exit and navigation flags,
     * calls checkForFilesAdded, empties both file lists and reloads the start screen.
     */
    fun initialSetup(isExit: Boolean = false) {
        (context as ZSLiveFormActivity).pageIndex = 0
        (context).nextPageId = null
        if (isExit) {
            context.exitCalled = true
            context.exitBtnClicked = false
            context.prevNavPageMarker = -1
            context.nextPageId = ""
            context.checkForFilesAdded()
            context.filePathDictArr.clear()
            context.clonedFilePathDictArr.clear()
            // With several languages and display type "page", the language home page is loaded.
            // With several languages otherwise, the spinner is shown. With a single language, the
            // form URL is loaded again.
            if (context.langArr.size > 1 && (context.languageDisplayType == "page")) {
                context.runOnUiThread { context.loadLanguageHomePage() }
            } else {
                if (context.langArr.size > 1) {
                    val spinner = context.findViewById<AppCompatSpinner>(R.id.spinner)
                    context.runOnUiThread { spinner.visibility = View.VISIBLE }
                } else {
                    context.runOnUiThread { context.configureViews(context.liveFormURL) }
                }
            }
        }
        isNewResponse = true
        // Menu items are refreshed only for new responses; edit mode leaves them unchanged.
        if (!isEditForm) {
            context.setLeftMenuItem()
            context.setRightMenuItem()
        }
    }

}
