/*
 * Shows one stored offline survey response inside a WebView form and lets the user open the files
 * uploaded with it. onCreate first reads the intent extras, because uniqueId, editIndex, isTrashed
 * and liveFormUrl decide which response is loaded and which page shows it. It then loads the
 * response JSON from offline storage and opens the live form URL. Once the page finishes loading,
 * it passes the JSON to the page's script and hides the loader. The response is kept in
 * responseJson, and findFilePath searches that same object when openFile resolves a tapped file.
 */
package com.zoho.survey.activity.survey

import res.LayoutIds
import res.StringIds
import res.ViewIds

import com.zoho.survey.activity.BaseActivity

import app.analytics.JsBridge
import app.analytics.SurveyLogger
import app.analytics.ViewInsets

import com.zoho.survey.customview.view.CustomProgressDialog as LoadingDialog

import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import app.logging.SurveyStore as LocalSurveyStore
import app.logging.LogUtils
import app.logging.ToastHelper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.google.android.material.appbar.AppBarLayout
import com.zoho.survey.customview.view.CustomTextView

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class ZSIndividualRespActivity: BaseActivity() {
    lateinit var titleView: CustomTextView
    lateinit var appBarLayout: AppBarLayout
    private var isShared = false
    private var departmentId = ""
    private var portalId = ""
    private var surveyId = ""
    private var surveyName = ""
    private var uniqueId = ""
    private var liveFormUrl = ""
    /**
     * Stays empty until loadOfflineResponse fills it, so findFilePath fails on the missing
     * "responseObj" key if it runs before that; openFile catches the failure and shows a toast.
     */
    var responseJson = JSONObject()
    private var isTrashed: Boolean = false
    private var editIndex: Int = 0
    private var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityIndividualResponse)
        // The loader stays visible until the injected script's callback in loadOfflineResponse
        // hides it.
        showLoader()
        readIntentExtras()
        setupToolbar()
        loadOfflineResponse()
        SurveyLogger.appendLog(this, uniqueId, "response_viewed")
    }
    fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = ""
            titleView = findViewById<CustomTextView>(ViewIds.toolbarTitle)
            setSupportActionBar(toolbar)
            // If there is no action bar, the exception skips the rest of this block, so
            // appBarLayout stays uninitialised and only the error is logged.
            val ab = supportActionBar!!
            ab.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBar)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0f
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }
    fun readIntentExtras() {
        val b: Bundle? = intent.extras
        // This requires an extras bundle: with none, the non-null assertion throws outside any try
        // block.
        isShared = b?.getBoolean("isShared", false)!!
        // A missing string key becomes the text "null" rather than an empty string, because
        // toString is called on a nullable value.
        portalId = b?.getString("portalId").toString()
        departmentId = b?.getString("departmentId").toString()
        surveyId = b?.getString("surveyId").toString()
        surveyName = b?.getString("surveyName").toString()
        liveFormUrl = b?.getString("live_form_url").toString()
        uniqueId = b?.getString("uniqueId").toString()
        // isTrashed changes only when the extra is true, so otherwise it keeps its default of
        // false.
        if (b?.getBoolean("isTrashed") == true) isTrashed = b.getBoolean("isTrashed")
        // With a bundle present, getInt never returns null; a missing key gives 0, which is the
        // first stored response.
        if (b?.getInt("editIndex") != null) editIndex = b.getInt("editIndex")
    }
    fun loadOfflineResponse() {
        val formDataSender = ZSOfflineDataStorageManager(this, uniqueId, false, 0)
        // Trashed responses are stored under a separate "_trash" key
        responseJson = if (isTrashed) {
            ZSOfflineDataStorageManager(this, uniqueId + "_trash", false, 0).retrieveResponseAtIndex(editIndex, false)
        } else {
            formDataSender.retrieveResponseAtIndex(editIndex, false)
        }
        val webView: WebView = findViewById(ViewIds.webView)
        webView.loadUrl(liveFormUrl)
        webView.settings.javaScriptEnabled = true
        // Page scripts can reach the JsBridge under the name zsOfflineAndroid.
        webView.addJavascriptInterface(JsBridge(this), "zsOfflineAndroid")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The JSONObject's text is valid JavaScript, so {"responseObj":[...]} becomes the
                // call OfflineForm.viewOfflineResp({"responseObj":[...]}).
                val script = "OfflineForm.viewOfflineResp($responseJson)"
                findViewById<WebView>(ViewIds.webView).evaluateJavascript(script) {
                    hideLoader()
                }
            }
        }
    }
    fun openFile(questionId: String, fieldId: String, fileIndex: String) {
        try {
            // This authority has to match a FileProvider that the app has declared, or
            // getUriForFile throws.
            val providerAuthority = applicationContext.packageName + ".fileprovider"

            // A non-numeric fileIndex, a missing path or an out-of-range index throws here or
            // further on; the catch block turns every such failure into the cannotOpenFile toast.
            val filePath = findFilePath(questionId, fieldId, fileIndex.toInt())
            val file = File(filePath)

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The MIME type comes from the file extension, for example "pdf" gives
            // "application/pdf"; an unknown extension gives null.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            intent.type = type

            // Plain assignment replaces every existing flag, and addFlags then ORs in the task
            // flags.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val fileUri: Uri = FileProvider.getUriForFile(this, providerAuthority, file)

            // Setting the type alone would clear the data and setting the data alone would clear
            // the type, so both are set together.
            intent.setDataAndType(fileUri, type)

            startActivity(intent)
        } catch (e: Exception) {
            ToastHelper.showToast(StringIds.cannotOpenFile)
        }
    }
    // Returns the stored local path of the tapped uploaded file, or "" when none is found
    fun findFilePath(tappedQuestionId: String, tappedFieldId: String, tappedFileIndex: Int): String {
        val store = LocalSurveyStore()
        // responseObj holds one object per page, and each page's PAGERESPONSE array holds one
        // object per question.
        val responseObjArray: JSONArray = responseJson.getJSONArray("responseObj")
        for (z in 0 until responseObjArray.length()) {
            val pageWiseQuest = responseObjArray.getJSONObject(z)
            val pageWiseResponseArray = pageWiseQuest.getJSONArray("PAGERESPONSE")
            store.toJsonObjectList(pageWiseResponseArray)
            for (ik in 0 until pageWiseResponseArray.length()) {
                val primaryResponse = pageWiseResponseArray.getJSONObject(ik)
                val questionId = primaryResponse["QUESTION_ID"] as String
                // File answers come in two shapes: an ANSWER array of rows, each holding its own
                // ANSWER array of files, or a single file with FILE_PATH on the question itself.
                if (primaryResponse["QUESTION_TYPE"] == "file_upload") {
                    val answerObj = primaryResponse["ANSWER"]
                    if (answerObj is JSONArray) {
                        val answerArray = primaryResponse.getJSONArray("ANSWER")
                        for (bk in 0 until answerArray.length()) {
                            val secondaryResponse = answerArray.getJSONObject(bk)
                            val secondaryResponseId = secondaryResponse["ROW_ID"] as String
                            val fileResponseArray = secondaryResponse.getJSONArray("ANSWER")
                            // Rows are matched only by ROW_ID, so the first row in any file
                            // question whose ROW_ID equals tappedFieldId is used.
                            if(secondaryResponseId == tappedFieldId) {
                                val fileObj = fileResponseArray.getJSONObject(tappedFileIndex)
                                // If the indexed file has no FILE_PATH, the search goes on to
                                // later rows and questions.
                                if(fileObj.has("FILE_PATH")) {
                                    val filePath = fileObj["FILE_PATH"] as String
                                    return filePath
                                }
                            }
                        }
                    } else {
                        // In the single-file shape, QUESTION_ID "q7" with a FILE_PATH matches a
                        // tap on "q7", whatever fieldId or fileIndex was passed.
                        if (questionId == tappedQuestionId && primaryResponse.has("FILE_PATH")) {
                            val filePath = primaryResponse.getString("FILE_PATH")
                            return filePath
                        }
                    }
                }
            }
        }
        return ""
    }
    fun showLoader() {
        findViewById<LinearLayout>(ViewIds.loaderLayout).visibility = View.VISIBLE
        // The dialog is created only once, and every later call goes through showProgressDialog.
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        else showProgressDialog()
    }

    fun hideLoader() {
        // Dismissal only happens when showLoader has created a dialog before.
        loadingDialog?.dismiss()
        findViewById<LinearLayout>(ViewIds.loaderLayout).visibility = View.GONE
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            val id = item.itemId
            when (id) {
                // The up arrow and the menu back item both lead to goToPreviousActivity.
                android.R.id.home -> {
                    goToPreviousActivity()
                }
                ViewIds.menuBack -> {
                    goToPreviousActivity()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        // The superclass result is returned even after a handled item.
        return super.onOptionsItemSelected(item)
    }
}
