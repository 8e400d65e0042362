/*
 * Receives callbacks from the JavaScript of a web form shown in a ZSLiveFormActivity and turns
 * them into changes on that activity. Every method casts the stored context to ZSLiveFormActivity,
 * so any other context makes each call throw ClassCastException. sendFormData stores each page's
 * answers through ZSOfflineDataStorageManager and advances currentPage, while prevPageNavigation
 * steps back and restores file state. resetSurveyState puts the page counters back to their start
 * values, and when it is initializing it also reloads the form. Methods marked
 * @JavascriptInterface are called off the main thread, which is why view changes are posted with
 * runOnUiThread.
 */
package app.analytics

import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.AppCompatSpinner
import app.logging.ConfirmDialog
import app.logging.LogUtils
import app.logging.NetworkChecker
import com.zoho.survey.util.common.GeoLocationPermissionUtils
import app.logging.SurveyStore
import listener.ResponseListener
import app.survey.network.StringResources
import res.StringIds
import res.ViewIds
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.SurveyState as FormStatus
import com.zoho.survey.activity.survey.ZSLiveFormActivity
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import org.json.JSONException
import org.json.JSONObject

class FormJsBridge(
    _context: Context,
    private var editMode: Boolean,
    private var uniqueId: String,
    private var formType: Int
) {

    private val context: Context = _context

    private val formMode = 1

    /**
     * True until the first page of a response is stored, so only that page is passed canSubmit =
     * true: a reset sets it to true, the first sendFormData stores with true and sets it to false,
     * and later pages store with false.
     */
    private var canSubmit = true

    @JavascriptInterface
    fun SubmitBtnTapped(message: String) {
        val act = context as ZSLiveFormActivity
        act.offlineStatus = FormStatus.FINISHED

        act.editUniqueId = ""

        // In edit mode the activity exits after logging the edit; otherwise it stays open and only
        // its menu and action bar are refreshed.
        if (editMode) {
            SurveyLogger.appendLog(act, uniqueId, "response_edited")
            act.exitFormOnUiThread()
        } else {
            act.updateOptionsMenuOnUiThread()
            act.updateActionBarOnUiThread()
            SurveyLogger.appendLog(act, uniqueId, "survey_submitted")
        }
    }

    @JavascriptInterface
    fun autoUploadFormData(message: String) {
        val act = context as ZSLiveFormActivity
        val listener = WebListener()

        // Nothing is enqueued in edit mode, in guest view or without a network connection; the
        // listener ignores the result it receives.
        if (editMode) return
        if (act.isGuestView) return

        if (!NetworkChecker.isConnected(context)) return

        // The task is keyed by the activity's uniqueId, not by this bridge's uniqueId.
        ZSurveyDelegate.getInstance().enqueueTask(act.uniqueId, act.surveyId, listener, true)
    }

    @JavascriptInterface
    fun cacheUpdateNotNeeded(msg: String) {
        (context as ZSLiveFormActivity).isPendingAction = true
    }

    @JavascriptInterface
    fun cacheUpdated(msg: String) {
        (context as ZSLiveFormActivity).isSkipOffline = true
    }

    @JavascriptInterface
    fun checkForFileUploadQuestion(msg: String) {
        val act = context as ZSLiveFormActivity
        act.fileQuestions.clear()
        act.originalQuestions.clear()
    }

    @JavascriptInterface
    fun exitForm(message: String) {
        val act = context as ZSLiveFormActivity
        act.offlineStatus = FormStatus.FINISHED
        // Exit is logged only when the form was not cancelled; the reset below then sets
        // isCancelled back to false.
        if (!act.isCancelled) {
            SurveyLogger.appendLog(act, uniqueId, "exit_kiosk")
        }
        resetSurveyState(true)
    }

    @JavascriptInterface
    fun getGeolocation(message: String) {
        val act = context as ZSLiveFormActivity
        val permissionCheck = GeoLocationPermissionUtils(context as ZSLiveFormActivity, formMode)
        val locationPermission = permissionCheck.isPermissionsGranted()
        val locationEnabled = permissionCheck.locationEnabled()

        // Location updates start only when permission is granted and location is enabled; if
        // either is missing, a location error is sent instead.
        if (locationPermission && locationEnabled) {
            act.startLocationUpdates()
        } else {
            act.sendLocationError()
        }
    }

    @JavascriptInterface
    fun gotHomePage(message: String) {
        resetSurveyState(true)
    }

    /**
     * With bInit false, this resets only currentPage, editUniqueId, canSubmit and the action bar.
     * With bInit true it also clears the file state and pageIndex, and reloads in one of three
     * ways: the language page, the language spinner when there is more than one language, or the
     * live form URL.
     */
    private fun resetSurveyState(bInit: Boolean = false) {
        val act = context as ZSLiveFormActivity
        act.currentPage = 0
        act.editUniqueId = null

        if (bInit) {
            act.suppressUpload = true
            act.isCancelled = false
            act.pageIndex = -1

            act.editUniqueId = ""
            act.cleanupChangedFiles()
            act.fileQuestions.clear()
            act.originalQuestions.clear()

            if (act.showsLanguagePage()) {
                act.runOnUiThread {
                    act.reloadPageLanguage()
                }
            } else if (act.languages.size > 1) {
                // The view is looked up on the calling thread; only the visibility change is
                // posted to the UI thread.
                val langLayout = act.findViewById<AppCompatSpinner>(ViewIds.B2)
                act.runOnUiThread {
                    langLayout.visibility = View.VISIBLE
                }
            } else {
                act.runOnUiThread {
                    act.loadLiveForm(act.liveFormUrl)
                }
            }
        }
        // This lets the next stored page count as the first page of a new response.
        canSubmit = true
        if (!editMode) {
            act.updateActionBarOnUiThread()
            act.updateOptionsMenuOnUiThread()
        }
    }

    @JavascriptInterface
    fun initSurvey(message: String) {
        val act = context as ZSLiveFormActivity
        act.offlineStatus = FormStatus.IN_PROGRESS
        val langLayout = act.findViewById<AppCompatSpinner>(ViewIds.B2)
        // The try covers only posting the runnable; an exception thrown inside the runnable is not
        // caught here.
        try {
            act.runOnUiThread {
                langLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        SurveyLogger.appendLog(act, uniqueId, "survey_initiated")
        // Called without bInit, so starting a survey does not reload the form.
        resetSurveyState()
    }

    @JavascriptInterface
    fun langSelectedInForm(langCode: String) {
        val act = context as ZSLiveFormActivity
        act.runOnUiThread {
            act.changeLanguage(langCode)
        }
    }

    @JavascriptInterface
    fun nativeOfflineForm() {
        print("")
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun openMediaBrowser(message: String) {
        // A message that is not valid JSON throws JSONException; an id that is not a String throws
        // ClassCastException.
        val messageObject = JSONObject(message)
        val act = context as ZSLiveFormActivity
        act.currentQuestionId = messageObject.get("questionid") as String
        act.currentFieldId = messageObject.get("fieldid") as String
        act.startFileAttachment()
    }

    @JavascriptInterface
    fun prevPageNavigation(message: String) {
        val act = context as ZSLiveFormActivity
        // pageIndex records the page where backward navigation began, and is set only while it is
        // -1. Example: on page 3, pageIndex becomes 3 and currentPage becomes 2.
        if (act.pageIndex == -1) {
            act.pageIndex = act.currentPage
        }
        act.currentPage--
        act.updateActionBarOnUiThread()
        // In edit mode, pending deletions are dropped and fileQuestions is restored from the
        // originalQuestions snapshot. The return keeps that snapshot from being overwritten below.
        if (editMode) {
            if (act.filesToDelete.isNotEmpty()) {
                act.filesToDelete.clear()
                act.fileQuestions = act.copyQuestions(act.originalQuestions)
                return
            }
        }
        // Outside that case, pending deletions are carried out, and the current fileQuestions
        // becomes the new snapshot.
        if (act.filesToDelete.isNotEmpty()) {
            act.deleteFileAttachments()
        }
        act.originalQuestions = act.copyQuestions(act.fileQuestions)
    }

    @JavascriptInterface
    fun removeAllFilesAfterFailedValidation(msg: String) {
        val act = context as ZSLiveFormActivity
        act.removeAllFilesOfQuestion(msg)
    }

    @JavascriptInterface
    fun removeFileTapped(msg: String) {
        val messageObject = JSONObject(msg)
        val act = context as ZSLiveFormActivity
        // fileIndex must be a JSON integer, so that get returns an Int and the cast succeeds.
        act.removeFileAnswer(
            messageObject.get("questionid") as String,
            messageObject.get("fieldid") as String,
            messageObject.get("fileIndex") as Int
        )
    }

    @JavascriptInterface
    fun sendFileDetails(message: String) {
        // "updateResponse" only rebuilds the file size JSON. Any other message loads the file
        // questions, snapshots them and hides the loading dialog.
        if (message == "updateResponse") {
            (context as ZSLiveFormActivity).buildFileSizeJson()
        } else {
            (context as ZSLiveFormActivity).loadFileQuestions()
            (context as ZSLiveFormActivity).originalQuestions = (context as ZSLiveFormActivity).copyQuestions(
                (context as ZSLiveFormActivity).fileQuestions
            )
            (context as ZSLiveFormActivity).hideLoadingDialog()
        }
    }


    @JavascriptInterface
    fun sendFormData(message: String) {
        val messageObject = JSONObject(message)
        val act = context as ZSLiveFormActivity

        act.responseJsonStr = message
        val dataHandler = ZSOfflineDataStorageManager(context, uniqueId, editMode, formType)
        // currentPage advances before storing, including when storage is refused below.
        act.currentPage++
        if (editMode) {
            // In edit mode the last chosen language is added to the stored answers only when
            // lastLangCode is not empty.
            if (act.lastLangCode != "") {
                messageObject.put("lang", act.lastLangCode)
            }
            dataHandler.storeEditResponseData(messageObject, act.editUniqueId, act.pageIndex)
        } else {
            // When there is not enough memory, a dialog is shown and the method returns before
            // canSubmit or any file state changes.
            if (dataHandler.isMemoryAvailableForStorage()) {
                dataHandler.storeResponseData(messageObject, canSubmit, false)
            } else {
                ConfirmDialog(context as ZSLiveFormActivity, null, "", null).show(
                    StringResources.getStringResource(StringIds.f3),
                    StringResources.getStringResource(StringIds.T0)
                )
                return
            }
        }
        // Once a page is stored, later pages of this response are no longer the first, pending
        // attachments are resolved, and fileQuestions becomes the new snapshot.
        canSubmit = false
        act.updateActionBarOnUiThread()
        act.deleteFileAttachments()
        act.clearPendingFiles()
        act.addedFiles.clear()
        act.originalQuestions = act.copyQuestions(
            act.fileQuestions
        )
        // This ends the backward-navigation marker once the user is back on the page where it
        // began. Example: with pageIndex 3, leaving page 2 moves currentPage to 3 and resets
        // pageIndex to -1.
        if (act.currentPage == act.pageIndex) {
            act.pageIndex = -1
        }
    }

    @JavascriptInterface
    fun sendNextPageId(msg: String) {
        (context as ZSLiveFormActivity).currentPage = 0
    }

    @JavascriptInterface
    fun sendUnquineId(msg: String) {
        (context as ZSLiveFormActivity).canExitDirectly = true
        // canExitDirectly is set in every case, but only guest views store the received id.
        if(!(context as ZSLiveFormActivity).isGuestView) return
        uniqueId = msg
        // The new id is posted wrapped in OnceValue.
        SurveyViewModelHolder.store.postValue(OnceValue(msg))
        val store = SurveyStore()
        val allSurveys = store.loadSurveyList()
        var removeIdx = 0
        // Finds the saved survey whose survey_url matches this form, then replaces it at the same
        // position with a map holding the URL, the name and the new unique id.
        for (survey in allSurveys) {
            if (survey.getString("survey_url") == (context as ZSLiveFormActivity).liveFormUrl) {
                break
            }
            removeIdx++
        }
        allSurveys.removeAt(removeIdx)

        val surveyMap = JSONObject()
        surveyMap.put("survey_url", (context as ZSLiveFormActivity).liveFormUrl)
        surveyMap.put("survey_ref_name", (context as ZSLiveFormActivity).surveyName)
        surveyMap.put("uniqueId", msg)
        allSurveys.add(removeIdx, surveyMap)
        store.saveSurveyList(allSurveys)
    }

    @JavascriptInterface
    fun takeAnotherResponseTapped() {
        (context as ZSLiveFormActivity).runOnUiThread {
            (context as ZSLiveFormActivity).reloadPageLanguage()
        }
    }

    @JavascriptInterface
    fun updateResponseJsonForDevice(message: String) {
        val messageObject = JSONObject(message)
        val act = context as ZSLiveFormActivity
        act.responseJsonStr = message
        val dataHandler = ZSOfflineDataStorageManager(context, uniqueId, editMode, formType)
        // Edit data is stored with an empty edit id; the file questions are then loaded and
        // snapshotted, as in sendFileDetails.
        dataHandler.storeEditResponseData(messageObject, "", act.pageIndex)

        act.loadFileQuestions()
        act.originalQuestions = act.copyQuestions(
            act.fileQuestions
        )
        act.hideLoadingDialog()
    }


    /**
     * Passed to enqueueTask by autoUploadFormData; it ignores the upload result.
     */
    class WebListener : ResponseListener {
        override fun onResult(isFormUpdationSucess: Boolean) {}
    }
}
