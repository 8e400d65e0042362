package com.zoho.survey.activity.survey

import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.TransitionAnim
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.model.OfflineSettingsInfo as CollectorSettings
import com.zoho.survey.activity.model.LangInfo
import listener.ActionResultListener
import app.analytics.FormJsBridge
import app.analytics.SurveyLogger
import app.analytics.ViewInsets
import app.logging.ConfirmDialog
import app.logging.LogUtils
import app.logging.NetworkChecker
import com.zoho.survey.util.common.GeoLocationPermissionUtils
import app.logging.ToastHelper
import com.zoho.survey.activity.model.FieldInfo
import com.zoho.survey.activity.model.FileAttrib
import com.zoho.survey.activity.model.FileUploadInfo
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs a collector's live form in a WebView, online or from the page saved for offline use. The
 * page talks back through FormJsBridge (interface name "zsOfflineAndroid"), which stores each
 * page's answers and drives the fields below. Finishes with RESULT_OK and the "offline" settings.
 */
class ZSLiveFormActivity : BaseActivity() {

    lateinit var appBarLayout: AppBarLayout
    lateinit var webView: WebView

    // ── Intent extras ───────────────────────────────────────────────────────────

    var uniqueId = ""
    var surveyId = ""
    var surveyName = ""
    var liveFormUrl = ""
    var isGuestView = false
    var langDisplayType = ""
    var languages = ArrayList<LangInfo?>()
    private var portalId = ""
    private var departmentId = ""
    private var collectorId = ""
    private var offlineInfo: CollectorSettings? = null
    private var editMode = false
    private var editIndex = 0

    // ── Form state (written by FormJsBridge) ───────────────────────────────────

    var offlineStatus = SurveyState.NOT_STARTED
    /** Page count of the response being answered; 0 on the form's first page. */
    var currentPage = 0
    /** Page where backward navigation began, or -1 when no back step is pending. */
    var pageIndex = -1
    /** Null right after a reset, "" once the survey has been (re)started. */
    var editUniqueId: String? = ""
    var responseJsonStr = ""
    var lastLangCode = ""
    var currentQuestionId = ""
    var currentFieldId = ""
    /** Set by the page's cacheUpdateNotNeeded and cacheUpdated calls. */
    var isPendingAction = false
    var isSkipOffline = false
    /** True while an exit started from this screen's menu is running. */
    var isCancelled = false
    var suppressUpload = false
    /** Set once the page has named its collector through sendUnquineId. */
    var canExitDirectly = false

    // ── File answers ────────────────────────────────────────────────────────────

    /** Attached files of the current response, per question and field. */
    var fileQuestions = ArrayList<FileUploadInfo>()
    /** Snapshot of fileQuestions taken at the last page save. */
    var originalQuestions = ArrayList<FileUploadInfo>()
    /** Paths the user removed; deleted from storage once the page is saved. */
    var filesToDelete = ArrayList<String>()
    /** Paths attached since the last page save; deleted again if the form is left unsaved. */
    var addedFiles = ArrayList<String>()

    // ── Internals ───────────────────────────────────────────────────────────────

    private val fileRequestCode = 2
    private val locationRequestCode = 1
    private lateinit var locPermissionMgr: GeoLocationPermissionUtils
    private var locationListener: LocationListener? = null
    private val kioskHandler = Handler(Looper.getMainLooper())
    private val idleRunnable = Runnable { onIdleTimeout() }
    private val refreshRunnable = Runnable { reloadPageLanguage() }
    private val mainScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityLiveForm)
        locPermissionMgr = GeoLocationPermissionUtils(this, locationRequestCode)
        readIntentExtras()
        setupToolbar()
        setupLanguageSpinner()
        setupWebView()
        if (editMode) {
            // The stored response is handed to the page once it has loaded, in the language it was
            // answered in, which its saves keep.
            val stored = ZSOfflineDataStorageManager(this, uniqueId, true, editIndex)
                .retrieveResponseAtIndex(editIndex, false)
            responseJsonStr = stored.toString()
            lastLangCode = stored.optString("lang")
            loadLiveForm(liveFormUrl)
        } else if (showsLanguagePage()) {
            reloadPageLanguage()
        } else if (languages.size > 1) {
            findViewById<AppCompatSpinner>(ViewIds.B2).visibility = View.VISIBLE
        } else {
            loadLiveForm(liveFormUrl)
        }
        if (offlineInfo?.requiresLocation == true && !locPermissionMgr.isPermissionsGranted()) {
            locPermissionMgr.requestPermissions()
        }
    }

    private fun readIntentExtras() {
        val data = intent.extras ?: Bundle()
        portalId = data.getString("portalId").toString()
        departmentId = data.getString("departmentId").toString()
        surveyId = data.getString("surveyId").toString()
        surveyName = data.getString("surveyName") ?: ""
        // Guest view sends no collector (the extra is null).
        collectorId = data.getString("collectorId") ?: ""
        offlineInfo = data.getSerializable("offline") as? CollectorSettings
        liveFormUrl = data.getString("live_form_url") ?: ""
        isGuestView = data.getBoolean("isFromGuestView", false)
        uniqueId = data.getString("uniqueId").toString()
        langDisplayType = data.getString("langDisplyType") ?: ""
        @Suppress("UNCHECKED_CAST")
        languages = data.getSerializable("translatedLangArr") as? ArrayList<LangInfo?> ?: ArrayList()
        editMode = data.getBoolean("isEditMode", false)
        editIndex = data.getInt("editIndex", 0)
    }

    private fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = surveyName
            setSupportActionBar(toolbar)
            appBarLayout = findViewById(ViewIds.appBar)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0f
            setLeftMenuState()
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * The dropdown for the "dropdown" language display. Row 0 is a prompt, so picking any
     * language, the first one too, loads the form.
     */
    private fun setupLanguageSpinner() {
        val spinner = findViewById<AppCompatSpinner>(ViewIds.B2)
        val names = ArrayList<String>()
        names.add(getString(StringIds.change_language))
        for (lang in languages) names.add(lang?.name ?: "")
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) return
                changeLanguage(languages[position - 1]?.code ?: "")
                spinner.setSelection(0)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.visibility = View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = findViewById(ViewIds.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.addJavascriptInterface(FormJsBridge(this, editMode, uniqueId, editIndex), "zsOfflineAndroid")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onFormLoaded(url)
            }
        }
    }

    /**
     * In edit mode the stored response is handed to the page, which answers through
     * updateResponseJsonForDevice and sendFileDetails. A form loaded from the network is saved
     * for offline use.
     */
    private fun onFormLoaded(url: String?) {
        if (editMode) {
            webView.evaluateJavascript("OfflineForm.editOfflineResp($responseJsonStr)", null)
        } else {
            hideLoadingDialog()
        }
        if (url != null && url.startsWith("http") && NetworkChecker.isConnected(this)) {
            webView.evaluateJavascript("document.documentElement.outerHTML") { html ->
                // The page comes back as a JSON string literal.
                val page = JSONArray("[$html]").optString(0)
                if (page.isNotEmpty()) {
                    mainScope.launch {
                        try {
                            OfflineSaveLauncher(this@ZSLiveFormActivity, page)()
                        } catch (e: Exception) {
                            LogUtils.logException(e)
                        }
                    }
                }
            }
        }
    }

    // ===========================================================================
    // Loading the form
    // ===========================================================================

    /** Key of the folder that holds this form's saved page, one per collector and language. */
    fun offlineFolderKey(): String {
        return if (lastLangCode == "") uniqueId else uniqueId + "_" + lastLangCode
    }

    /**
     * Offline, the page saved by OfflinePageSaver is shown when there is one; otherwise the url
     * is loaded, with the chosen language.
     */
    fun loadLiveForm(url: String) {
        showLoadingDialog()
        val savedPage = File(File(filesDir, "offline_" + offlineFolderKey()), "index.html")
        if (!NetworkChecker.isConnected(this)) {
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            if (savedPage.exists()) {
                webView.loadUrl("file://" + savedPage.absolutePath)
                return
            }
        } else {
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        }
        webView.loadUrl(if (lastLangCode == "") url else "$url?lang=$lastLangCode")
    }

    /** Loads the form in the given language. */
    fun changeLanguage(langCode: String) {
        lastLangCode = langCode
        loadLiveForm(liveFormUrl)
    }

    /** Whether the form offers its languages on a page of its own, which comes before the survey. */
    fun showsLanguagePage(): Boolean = languages.size > 1 && langDisplayType == "page"

    /**
     * Loads the form again in the language in use; where the form has its own language page
     * (langDisplayType "page"), that page shows again, in the default language.
     */
    fun reloadPageLanguage() {
        kioskHandler.removeCallbacks(refreshRunnable)
        if (showsLanguagePage()) lastLangCode = ""
        loadLiveForm(liveFormUrl)
    }

    /**
     * Downloads an image the saved page's CSS needs into its offline folder and returns its file
     * URL, or null when it can't be had. Called off the main thread by OfflinePageSaver.
     */
    fun localImageUrl(path: String, baseUri: String, key: String): String? {
        return try {
            val imageUrl = URL(URL(baseUri), path)
            val folder = File(filesDir, "offline_" + offlineFolderKey())
            folder.mkdirs()
            val localFile = File(folder, key + "_" + File(imageUrl.path).name)
            imageUrl.openStream().use { input ->
                localFile.outputStream().use(input::copyTo)
            }
            "file://" + localFile.absolutePath
        } catch (e: Exception) {
            LogUtils.logException(e)
            null
        }
    }

    fun showLoadingDialog() {
        findViewById<LinearLayout>(ViewIds.loaderLayout).visibility = View.VISIBLE
    }

    fun hideLoadingDialog() {
        runOnUiThread {
            hideProgressDialog()
            findViewById<LinearLayout>(ViewIds.loaderLayout).visibility = View.GONE
        }
    }

    // ===========================================================================
    // Action bar
    // ===========================================================================

    /**
     * The title shows the survey name and, while a response is being answered, its page. The up
     * button is hidden while answering, so a response is only left through Exit.
     */
    fun updateActionBarOnUiThread() {
        runOnUiThread { setLeftMenuState() }
    }

    fun updateOptionsMenuOnUiThread() {
        runOnUiThread { invalidateOptionsMenu() }
    }

    private fun setLeftMenuState() {
        val ab = supportActionBar ?: return
        val answering = offlineStatus == SurveyState.IN_PROGRESS && !editMode
        ab.setDisplayHomeAsUpEnabled(!answering)
        ab.title = surveyName
        ab.subtitle = if (offlineStatus == SurveyState.IN_PROGRESS) {
            getString(StringIds.livePageNumber, currentPage + 1)
        } else {
            null
        }
        restartKioskTimers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.liveFormMenu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val answering = offlineStatus == SurveyState.IN_PROGRESS
        menu.findItem(ViewIds.menuExit)?.isVisible = answering && !editMode
        menu.findItem(ViewIds.menuRefresh)?.isVisible = !answering && !editMode
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                android.R.id.home -> onBackPressed()
                ViewIds.menuExit -> showExitOptions()
                ViewIds.menuRefresh -> reloadPageLanguage()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (offlineStatus == SurveyState.IN_PROGRESS && !editMode) {
            showExitOptions()
        } else if (offlineInfo?.isKioskEnabled == true && !isGuestView) {
            // A kiosk is left only with the offline password. The page names its collector on every
            // load (sendUnquineId), so canExitDirectly can't guard it.
            ConfirmDialog(this, uniqueId, "exitKiosk", object : ActionResultListener {
                override fun onActionResult(isYes: Boolean, actionTag: String) {
                    // The page drops the response and answers through exitForm, which logs leaving
                    // kiosk mode; then the screen closes.
                    if (isYes) webView.evaluateJavascript("OfflineForm.exitForm(false)") { exitFormOnUiThread() }
                }
            }).showPrompt(getString(StringIds.exit_kiosk), getString(StringIds.auto_upload_password_message))
        } else {
            exitFormOnUiThread()
        }
    }

    // ===========================================================================
    // Exit
    // ===========================================================================

    /**
     * The page is asked to end the response, with or without submitting it, and answers through
     * exitForm. isCancelled keeps that exit from being logged as a kiosk exit.
     */
    private fun showExitOptions() {
        val options = arrayOf(getString(StringIds.exit_with_submit), getString(StringIds.exit_without_submit))
        AlertDialog.Builder(this)
            .setItems(options) { _, which -> exitResponse(which == 0) }
            .show()
    }

    private fun exitResponse(withSubmit: Boolean) {
        isCancelled = true
        SurveyLogger.appendLog(this, uniqueId, if (withSubmit) "exit_with_submit" else "exit_without_submit")
        webView.evaluateJavascript("OfflineForm.exitForm($withSubmit)", null)
    }

    /** Leaves the screen, giving the settings screen back its offline settings. */
    fun exitFormOnUiThread() {
        runOnUiThread {
            cleanupChangedFiles()
            val result = Intent()
            result.putExtra("offline", offlineInfo)
            setResult(RESULT_OK, result)
            finish()
            overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
        }
    }

    override fun onDestroy() {
        kioskHandler.removeCallbacksAndMessages(null)
        stopLocationUpdates()
        mainScope.cancel()
        super.onDestroy()
    }

    // ===========================================================================
    // Kiosk mode
    // ===========================================================================

    override fun onUserInteraction() {
        super.onUserInteraction()
        restartKioskTimers()
    }

    /**
     * In kiosk mode a response left untouched for idleWaitTime seconds is ended without submit,
     * and a finished one goes back to the start after refreshTime seconds.
     */
    private fun restartKioskTimers() {
        val settings = offlineInfo ?: return
        if (!settings.isKioskEnabled || editMode) return
        kioskHandler.removeCallbacks(idleRunnable)
        kioskHandler.removeCallbacks(refreshRunnable)
        if (offlineStatus == SurveyState.IN_PROGRESS && settings.idleWaitTime > 0) {
            kioskHandler.postDelayed(idleRunnable, settings.idleWaitTime * 1000L)
        } else if (offlineStatus == SurveyState.FINISHED && settings.refreshTime > 0) {
            kioskHandler.postDelayed(refreshRunnable, settings.refreshTime * 1000L)
        }
    }

    private fun onIdleTimeout() {
        if (offlineStatus == SurveyState.IN_PROGRESS) exitResponse(false)
    }

    // ===========================================================================
    // Location
    // ===========================================================================

    /** Sends one location fix to the page. */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        runOnUiThread {
            try {
                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val provider = if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LocationManager.GPS_PROVIDER
                } else {
                    LocationManager.NETWORK_PROVIDER
                }
                stopLocationUpdates()
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        stopLocationUpdates()
                        webView.evaluateJavascript(
                            "OfflineForm.setGeolocation(${location.latitude}, ${location.longitude})", null
                        )
                    }
                }
                locationListener = listener
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            } catch (e: Exception) {
                LogUtils.logException(e)
                sendLocationError()
            }
        }
    }

    private fun stopLocationUpdates() {
        val listener = locationListener ?: return
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(listener)
        locationListener = null
    }

    /** Tells the page that no location can be had (no permission or location off). */
    fun sendLocationError() {
        runOnUiThread {
            webView.evaluateJavascript("OfflineForm.setGeolocationError()", null)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            locPermissionMgr.processPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // ===========================================================================
    // File upload questions
    // ===========================================================================

    /** Lets the user pick a file for currentQuestionId / currentFieldId. */
    fun startFileAttachment() {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, null), fileRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileRequestCode && resultCode == RESULT_OK) {
            val uri = data?.data ?: return
            attachFile(uri)
        }
    }

    /**
     * Copies the picked file into the app's storage, records it under the current question and
     * field, and hands its name, size and path to the page.
     */
    private fun attachFile(uri: Uri) {
        try {
            var name = "file"
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0 && cursor.moveToFirst()) name = cursor.getString(nameIndex)
            }
            val folder = File(filesDir, uniqueId + "_files")
            folder.mkdirs()
            val localFile = File(folder, UUID.randomUUID().toString() + "_" + name)
            contentResolver.openInputStream(uri)?.use { input ->
                localFile.outputStream().use(input::copyTo)
            }
            val path = localFile.absolutePath
            findField(currentQuestionId, currentFieldId, true)!!.pathArr.add(path)
            addedFiles.add(path)
            val fileObj = JSONObject()
            fileObj.put("questionid", currentQuestionId)
            fileObj.put("fieldid", currentFieldId)
            fileObj.put("fileName", name)
            fileObj.put("fileSize", localFile.length())
            fileObj.put("filePath", path)
            webView.evaluateJavascript("OfflineForm.fileUploaded($fileObj)", null)
        } catch (e: Exception) {
            LogUtils.logException(e)
            ToastHelper.showToast(StringIds.file_not_found)
        }
    }

    private fun findField(questionId: String, fieldId: String, create: Boolean): FieldInfo? {
        var question = fileQuestions.firstOrNull { it.questionId == questionId }
        if (question == null) {
            if (!create) return null
            question = FileUploadInfo()
            question.questionId = questionId
            fileQuestions.add(question)
        }
        var field = question.fieldInfoArr.firstOrNull { it.fieldId == fieldId }
        if (field == null) {
            if (!create) return null
            field = FieldInfo()
            field.fieldId = fieldId
            question.fieldInfoArr.add(field)
        }
        return field
    }

    /**
     * The file is dropped from the answer. One attached since the last save is deleted now; a
     * saved one only when the page is saved again.
     */
    fun removeFileAnswer(questionId: String, fieldId: String, fileIndex: Int) {
        val field = findField(questionId, fieldId, false) ?: return
        if (fileIndex < 0 || fileIndex >= field.pathArr.size) return
        discardFile(field.pathArr.removeAt(fileIndex))
    }

    /** After a failed validation every file of the question is dropped. */
    fun removeAllFilesOfQuestion(questionId: String) {
        val question = fileQuestions.firstOrNull { it.questionId == questionId } ?: return
        for (field in question.fieldInfoArr) {
            for (path in field.pathArr) discardFile(path)
        }
        fileQuestions.remove(question)
    }

    private fun discardFile(path: String) {
        if (addedFiles.remove(path)) {
            File(path).delete()
        } else {
            filesToDelete.add(path)
        }
    }

    /** Deletes the files removed from the answers, once the page that dropped them is saved. */
    fun deleteFileAttachments() {
        for (path in filesToDelete) File(path).delete()
        filesToDelete.clear()
    }

    /** Drops the paths whose files are gone from the attached files. */
    fun clearPendingFiles() {
        for (question in fileQuestions) {
            for (field in question.fieldInfoArr) {
                field.pathArr.removeAll { !File(it).exists() }
            }
        }
    }

    /** Deletes the files attached since the last save, when the response is left unsaved. */
    fun cleanupChangedFiles() {
        for (path in addedFiles) File(path).delete()
        addedFiles.clear()
    }

    fun copyQuestions(questions: ArrayList<FileUploadInfo>): ArrayList<FileUploadInfo> {
        val copy = ArrayList<FileUploadInfo>()
        for (question in questions) {
            val questionCopy = FileUploadInfo()
            questionCopy.questionId = question.questionId
            for (field in question.fieldInfoArr) {
                val fieldCopy = FieldInfo()
                fieldCopy.fieldId = field.fieldId
                fieldCopy.pathArr = ArrayList(field.pathArr)
                questionCopy.fieldInfoArr.add(fieldCopy)
            }
            copy.add(questionCopy)
        }
        return copy
    }

    /**
     * Rebuilds fileQuestions from the FILE_PATH entries of the file upload questions in
     * responseJsonStr. A question with one answer keeps it under its own id as field id.
     */
    fun loadFileQuestions() {
        fileQuestions.clear()
        try {
            val pages = JSONObject(responseJsonStr).getJSONArray("responseObj")
            for (i in 0 until pages.length()) {
                val pageResponse = pages.getJSONObject(i).getJSONArray("PAGERESPONSE")
                for (j in 0 until pageResponse.length()) {
                    val questionObj = pageResponse.getJSONObject(j)
                    if (questionObj.optString("QUESTION_TYPE") != "file_upload") continue
                    val questionId = questionObj.optString("QUESTION_ID")
                    val answer = questionObj.opt("ANSWER")
                    if (answer is JSONArray) {
                        for (k in 0 until answer.length()) {
                            val rowObj = answer.getJSONObject(k)
                            val files = rowObj.optJSONArray("ANSWER") ?: continue
                            for (f in 0 until files.length()) {
                                val fileObj = files.getJSONObject(f)
                                if (fileObj.has("FILE_PATH")) {
                                    findField(questionId, rowObj.optString("ROW_ID"), true)!!
                                        .pathArr.add(fileObj.getString("FILE_PATH"))
                                }
                            }
                        }
                    } else if (questionObj.has("FILE_PATH")) {
                        findField(questionId, questionId, true)!!.pathArr.add(questionObj.getString("FILE_PATH"))
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /** Gives the page the name and size of each file of the response being edited. */
    fun buildFileSizeJson() {
        loadFileQuestions()
        val details = JSONArray()
        for (question in fileQuestions) {
            for (field in question.fieldInfoArr) {
                val files = JSONArray()
                for (path in field.pathArr) {
                    val file = File(path)
                    val attrib = FileAttrib(file.name, file.length().toString())
                    attrib.pathString = path
                    files.put(
                        JSONObject().put("fileName", attrib.fileName).put("fileSize", attrib.fileSize)
                            .put("filePath", attrib.pathString)
                    )
                }
                details.put(
                    JSONObject().put("questionid", question.questionId).put("fieldid", field.fieldId)
                        .put("files", files)
                )
            }
        }
        originalQuestions = copyQuestions(fileQuestions)
        runOnUiThread {
            webView.evaluateJavascript("OfflineForm.updateFileDetails($details)", null)
        }
        hideLoadingDialog()
    }
}
