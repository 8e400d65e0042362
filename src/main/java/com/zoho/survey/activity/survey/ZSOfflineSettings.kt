/*
 * Shows the offline settings screen for one survey. It loads the survey's collectors, their
 * offline settings and the translated languages, then lets the user pick a collector and languages
 * and open the offline live form or related settings screens. For a signed-in user,
 * readIntentExtras starts a chain of tagged requests (collectorMeta, surveyInfo, supportedLang,
 * translatedLang, then langDisplayType when translations exist), and each success branch in
 * onApiCallSuccess starts the next one. A guest view makes no requests and works from the unique
 * id passed in the intent. The selected collector, its offline settings and the language lists are
 * shared fields: reloadData redraws the screen from them, putCommonExtras hands them to child
 * screens, and onActivityResult takes their updates back.
 */
package com.zoho.survey.activity.survey

import res.LayoutIds
import res.StringIds
import res.TransitionAnim
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.model.OfflineSettingsInfo as CollectorSettings
import com.zoho.survey.activity.model.LangInfo
import com.zoho.survey.activity.model.Collector
import com.zoho.survey.customview.view.CustomProgressDialog as LoadingDialog
import listener.ActionResultListener
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.OnceValue
import app.analytics.SurveyLogger
import app.analytics.SurveyViewModelHolder
import app.analytics.ViewInsets
import app.logging.ConfirmDialog
import com.zoho.survey.util.common.ZSOfflineDataStorageManager
import app.logging.LogUtils
import app.logging.NetworkChecker
import com.zoho.survey.util.common.GeoLocationPermissionUtils
import app.logging.PopupHelper
import app.logging.PreferenceStore
import app.logging.SurveyStore
import app.logging.ToastHelper
import app.logging.ViewUtils
import com.zoho.survey.util.custom.PreferenceManager as AppPreferences
import app.survey.network.ApiRequestSender
import app.survey.network.StringResources
import app.survey.network.SurveyRequestCallbacks
import app.survey.network.UrlBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.constants.APIConstants
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own network callback: every request passes this activity and a string tag, and the
 * tag decides which branch of onApiCallSuccess handles the response.
 */
class ZSOfflineSettings : BaseActivity(), SurveyRequestCallbacks {

    // ── UI references ───────────────────────────────────────────────────────────

    lateinit var toolbarTitle: CustomTextView
    lateinit var appBarLayout: AppBarLayout

    // ── View state ──────────────────────────────────────────────────────────────

    private var selectedCollector: Collector? = null
    /**
     * Popup listing the collectors; a new one is built each time it is opened, after any previous
     * one is dismissed.
     */
    private var moreOptPopupWindow: PopupWindow? = null
    /**
     * Content view of the collector popup, inflated in setMoreOptPopupWindow and also passed to
     * PopupHelper when the popup is shown.
     */
    var popUpView: View? = null
    private var moreOptListParent: LinearLayout? = null
    /**
     * Created in onCreate with locationPermissionRequestCode, before any path that can draw the
     * location banner.
     */
    private lateinit var locPermissionMgr: GeoLocationPermissionUtils
    /**
     * Created on the first showProgressDialog call; later calls reuse it.
     */
    private var progressDialog: LoadingDialog? = null

    // ── Runtime data ────────────────────────────────────────────────────────────

    private var offlineInfo: CollectorSettings? = null
    /**
     * Read from the intent; when true no requests are made and guestUniqueId is used wherever the
     * selected collector's unique id would be.
     */
    private var isGuestView = false
    private var selectedSurveyIndex = 0
    /**
     * Set just before the PDF preview opens so that the next onRestart returns without reloading;
     * onRestart clears it again.
     */
    private var returningFromPdfPreview = false
    /**
     * Exported in refreshScreen for the current unique id; openPdfPreview checks that the file
     * exists before using it.
     */
    private var pdfFile: File? = null

    private var isShared = false
    private var departmentId = ""
    private var portalId = ""
    private var surveyId = ""
    private var surveyName = ""
    /**
     * Set by showCollectorPicker and read by the empty-state preview click.
     */
    private var uniqueId = ""
    private var shareUniqueId = ""
    /**
     * Built by buildLiveFormUrl and handed to child screens as live_form_url.
     */
    private var liveFormUrl = ""

    /**
     * Parsed from the collectorMeta response; its size decides whether the collector switch is
     * shown and which location messages are used.
     */
    private var collectors = ArrayList<Collector>()
    private var supportedLangs = JSONArray()
    /**
     * After a translatedLang response this and originalLangs refer to the same list object, so
     * flag changes made through one are seen through the other.
     */
    private var translatedLangs = ArrayList<LangInfo>()
    private var originalLangs = ArrayList<LangInfo>()
    /**
     * Per-collector offline settings parsed from the surveyInfo response; findOfflineInfo searches
     * it.
     */
    private var surveys = ArrayList<CollectorSettings>()
    private var langDisplayType = ""
    private val surveyParser = SurveyStore()
    private var planName = ""

    /**
     * Request code for the language screen; every other child screen is started with request code
     * 1.
     */
    private val translatedLangRequestCode = 3
    private var languageCode = ""
    private val locationPermissionRequestCode = 1
    private var liveFormUrlExtra = ""
    private var guestUniqueId = ""
    /**
     * Only forwarded to child screens in the guest view.
     */
    private var surveyUrls = ArrayList<String>()

    // ── Click listeners ─────────────────────────────────────────────────────────

    private val popupItemClickListener = View.OnClickListener { view ->
        onCollectorSelected(view)
    }

    /**
     * The collector switch button and the more-options button both open the same collector popup.
     */
    private fun onMoreOptionsClick(view: View) {
        setMoreOptPopupView(view)
    }
    private fun onCollectorMoreClick(view: View) {
        setMoreOptPopupView(view)
    }
    private fun onPdfPreviewClick(view: View) {
        openPdfPreview(uniqueId)
    }
    private fun onPasswordClick(view: View) {
        openPasswordScreen()
    }
    private fun onPasswordButtonClick(view: View) {
        openPasswordScreen()
    }
    /**
     * Child settings screens start with request code 1 and the common extras; a RESULT_OK result
     * carries updated offline settings back through onActivityResult.
     */
    private fun onAutoUploadClick(view: View) {
        val intent = Intent(this, ZSAutoUploadActivity::class.java)
        startActivityForResult(putCommonExtras(intent), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }
    private fun onAutoUploadButtonClick(view: View) {
        startActivityForResult(putCommonExtras(Intent(this, ZSAutoUploadActivity::class.java)), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }
    private fun onKioskModeClick(view: View) {
        startActivityForResult(putCommonExtras(Intent(this, ZSKioskModeActivity::class.java)), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }
    private fun onKioskModeButtonClick(view: View) {
        startActivityForResult(putCommonExtras(Intent(this, ZSKioskModeActivity::class.java)), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }
    /**
     * Uses the unique id captured when bindResponseCounts set the listener, not the uniqueId
     * field.
     */
    private fun onSharedPreviewClick(selectedUniqueId: String, view: View) {
        openPdfPreview(selectedUniqueId)
    }
    private fun onTranslateClick(view: View) {
        openTranslatedLangs()
    }
    private fun onTranslateButtonClick(view: View) {
        openTranslatedLangs()
    }
    private fun onAdminConsoleClick(view: View) {
        val intent = Intent(this, ZSAdminConsoleActivity::class.java)
        startActivityForResult(putCommonExtras(intent), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }

    /**
     * Stops the pull-to-refresh spinner at once and redraws from local data only; no request is
     * sent.
     */
    private fun onRefreshLayoutRefresh(refreshView: SwipeRefreshLayout) {
        refreshView.isRefreshing = false
        refreshScreen()
    }

    /**
     * The toast only informs; checkUploadAccess then chooses between the live form, a toast, a
     * password screen and a password prompt.
     */
    private fun onOfflineButtonClick(view: View) {
        Log.d("ButtonClick", "Button clicked!")
        Log.e("ButtonClick", "Button clicked!")
        if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, "Now the app is in offline!", Toast.LENGTH_SHORT).show()
        }
        checkUploadAccess()
    }

    private fun onLocationSettingsClick(view: View) {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * The permission result comes back through onRequestPermissionsResult with
     * locationPermissionRequestCode.
     */
    private fun onLocationPermissionClick(view: View) {
        locPermissionMgr.requestPermissions()
    }

    /**
     * Errors from dismissing are logged, not thrown, so callers carry on.
     */
    private fun dismissMoreOptPopup() {
        try {
            PopupHelper.dismissPopup(moreOptPopupWindow)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Order matters: the popup closes, the new collector is stored, its settings are looked up in
     * surveys, its name goes on the switch button, and its id is persisted under surveyId so the
     * next collectorMeta response restores it. Language flags are then reset, the survey's default
     * language is marked, the new collector's saved selections are applied, and reloadData
     * redraws. Any failure is logged and leaves the steps after it undone.
     */
    private fun onCollectorSelected(view: View) {
        try {
            dismissMoreOptPopup()
            // Rows built by addCollectorOption carry their Collector as the view tag.
            selectedCollector = view.tag as Collector
            findOfflineInfo()
            findViewById<Button>(ViewIds.collectorSwitchButton).text = selectedCollector!!.name
            AppPreferences.preferencePutString(surveyId, selectedCollector!!.collectorId)
            // Both fields then point to one list, so clearing flags below also clears them in
            // originalLangs.
            translatedLangs = originalLangs
            clearLangSelections()
            for (lang in translatedLangs) {
                if (lang.code == languageCode) {
                    lang.isDefault = true
                }
            }
            restoreSelectedLangs()
            reloadData()
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    // ===========================================================================
    // Activity lifecycle & intent processing
    // ===========================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge drawing is enabled before super.onCreate; setupToolbar later adds the inset
        // paddings this needs.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityOfflineSettings)
        locPermissionMgr = GeoLocationPermissionUtils(this, locationPermissionRequestCode)
        // Loading view stays visible until a branch of the loading flow calls hideProgress.
        showProgressDialog()
        // A missing extra becomes the text "null" through toString, not a Kotlin null.
        liveFormUrlExtra = (intent.getStringExtra("liveFormURL") as String?).toString()
        isGuestView = intent.getBooleanExtra("isFromGuestView", false)
        guestUniqueId = (intent.getStringExtra("uniqueId") as String?).toString()
        surveyUrls = intent.getStringArrayListExtra("surveyURLs") ?: ArrayList()
        selectedSurveyIndex = intent.getIntExtra("selectedSurveyIndex", 0)
        surveyName = (intent.getStringExtra("surveyName") as String?).toString()
        // Each emitted value is expected to be a OnceValue; its payload goes to onLangReceived.
        SurveyViewModelHolder.store.observe(
            this,
            object : Observer<Any?> {
                override fun onChanged(value: Any?) {
                    val event = value as OnceValue
                    onLangReceived(event)
                }
            })
        // The guest view draws straight from intent data; the signed-in path starts the request
        // chain, and reloadData runs when the translatedLang response or failure arrives.
        if (isGuestView) {
            reloadData()
        } else {
            readIntentExtras()
        }
        setupToolbar()
    }

    /**
     * A non-null String from take() replaces guestUniqueId and redraws; a null payload changes
     * nothing.
     */
    private fun onLangReceived(onceValue: OnceValue) {
        val lang = onceValue.take() as String?
        if (lang != null) {
            guestUniqueId = lang
            refreshScreen()
        }
    }

    /**
     * Returning from the PDF preview skips one reload. Any other restart reloads (sending the
     * requests again for a signed-in user), shows the loading view, and hides it after 3000 ms
     * whether or not the requests have finished.
     */
    override fun onRestart() {
        super.onRestart()
        if (returningFromPdfPreview) {
            returningFromPdfPreview = false
            return
        }
        if (!isGuestView) {
            readIntentExtras()
        } else {
            reloadData()
        }
        showProgressDialog()
        Handler(Looper.getMainLooper()).postDelayed({
            onDelayedRestart()
        }, 3000L)
    }

    private fun onDelayedRestart() {
        hideProgress()
    }

    /**
     * Adds top padding to the app bar, makes the content layout's top margin follow it, and pads
     * the scroll view's bottom; errors are logged.
     */
    private fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = surveyName
            toolbarTitle = findViewById(ViewIds.toolbarTitle)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            ViewInsets.matchTopMarginTo(
                findViewById<LinearLayout>(ViewIds.contentLayout),
                appBarLayout
            )
            appBarLayout.elevation = 0f
            ViewInsets.addBottomPadding(findViewById<ScrollView>(ViewIds.scrollView))
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Home navigates back through goToPreviousActivity, and the superclass result is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            if (item.itemId == android.R.id.home) {
                goToPreviousActivity()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the location request code is handled; the banner is redrawn when
     * processPermissionsResult returns true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == locationPermissionRequestCode) {
            if (locPermissionMgr.processPermissionsResult(
                    requestCode, permissions, grantResults
                )
            ) {
                showLocationPermissionBanner()
            }
        }
    }

    // ===========================================================================
    // Data loading & API calls
    // ===========================================================================

    private fun reloadData() {
        // Guests have no collector settings, so the lookup is skipped. It runs before
        // refreshScreen because refreshScreen reads offlineInfo to decide on the location banner.
        if (!isGuestView) findOfflineInfo()
        refreshScreen()
        buildLiveFormUrl()
        hideProgress()
    }

    /**
     * The first call only creates the dialog; later calls run showLoading. The loading layout is
     * made visible on every call.
     */
    override fun showProgressDialog() {
        findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = View.VISIBLE
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
        } else {
            showLoading()
        }
    }

    /**
     * Reads the survey identifiers from the intent; missing strings become "null" through
     * toString. On the FREE plan the unavailable panel is shown and no requests are sent; any
     * other plan starts the chain with fetchCollectorMeta.
     */
    private fun readIntentExtras() {
        val data = intent.extras
        portalId = data?.getString("portalId").toString()
        departmentId = data?.getString("departmentId").toString()
        surveyId = data?.getString("surveyId").toString()
        isShared = data?.getBoolean("isShared", false)!!
        surveyName = data?.getString("surveyName").toString()
        if (isShared) shareUniqueId = data?.getString("shareUniqueId").toString()
        planName = PreferenceStore.getSubscriptionInfo(portalId).optString("plan_name")
        if (planName == "FREE") {
            findViewById<LinearLayout>(ViewIds.offlineUnavailableLayout).visibility = View.VISIBLE
            hideProgress()
        } else {
            fetchCollectorMeta()
        }
    }

    /**
     * Shared surveys are addressed by shareUniqueId and others by surveyId; the same choice is
     * made in every survey-specific request below.
     */
    private fun fetchCollectorMeta() {
        ApiRequestSender().sendRequest(
            APIConstants.JSON_ARRAY_REQUEST,
            0,
            if (isShared) UrlBuilder.INSTANCE.getMetaInfoUrl(
                isShared, portalId, departmentId, shareUniqueId
            ) else UrlBuilder.INSTANCE.getMetaInfoUrl(
                isShared, portalId, departmentId, surveyId
            ),
            "collectorMeta", null, null, this
        )
    }

    private fun fetchLangDisplayType() {
        ApiRequestSender().sendRequest(
            APIConstants.JSON_OBJECT_REQUEST,
            0,
            if (isShared) UrlBuilder.INSTANCE.getLanguageSettingsUrl(
                isShared, portalId, departmentId, shareUniqueId
            ) else UrlBuilder.INSTANCE.getLanguageSettingsUrl(
                isShared, portalId, departmentId, surveyId
            ),
            "langDisplayType", null, null, this
        )
    }

    /**
     * A trailing "?" is appended to the built URL before sending.
     */
    private fun fetchSurveyInfo() {
        val url = if (isShared) UrlBuilder.INSTANCE.getSurveyUrl(
            isShared, portalId, departmentId, shareUniqueId
        ) + "?" else UrlBuilder.INSTANCE.getSurveyUrl(
            isShared, portalId, departmentId, surveyId
        ) + "?"
        ApiRequestSender().sendRequest(
            APIConstants.JSON_OBJECT_REQUEST, 0,
            url, "surveyInfo", null, null, this
        )
    }

    /**
     * Not survey-specific, so the URL takes no identifiers.
     */
    private fun fetchSupportedLangs() {
        ApiRequestSender().sendRequest(
            APIConstants.JSON_ARRAY_REQUEST,
            0,
            UrlBuilder.INSTANCE.getSupportedLanguagesUrl(),
            "supportedLang", null, null, this
        )
    }

    private fun fetchTranslatedLangs() {
        val url = if (isShared) UrlBuilder.INSTANCE.getTranslatedLanguagesUrl(
            isShared, portalId, departmentId, shareUniqueId
        ) + "?" else UrlBuilder.INSTANCE.getTranslatedLanguagesUrl(
            isShared, portalId, departmentId, surveyId
        ) + "?"
        ApiRequestSender().sendRequest(
            APIConstants.JSON_ARRAY_REQUEST,
            0, url, "translatedLang", null,
            null, this
        )
    }

    /**
     * Each success branch starts the next request, so the responses arrive in chain order. An
     * exception in a branch is logged and stops the chain there.
     */
    override fun onApiCallSuccess(requestTag: String, apiResponse: Any) {
        try {
            when (requestTag) {
                "collectorMeta" -> {
                    // surveyInfo is requested before the collector choice below is resolved; the
                    // choice is still made within this same call.
                    collectors = surveyParser.parseSurveys(apiResponse as JSONArray)
                    fetchSurveyInfo()
                    val storedCollectorId =
                        AppPreferences.preferenceGetString(surveyId, "")
                    // The collector choice is persisted per survey, keyed by surveyId. With
                    // nothing stored, the first collector is chosen; an empty list throws here and
                    // the exception is caught below. A stored id that matches no collector falls
                    // back to the first collector, and that choice is persisted.
                    if (storedCollectorId == "") {
                        AppPreferences.preferencePutString(surveyId, collectors[0].collectorId)
                        selectedCollector = collectors[0]
                    } else {
                        selectedCollector = null
                        for (collector in collectors) {
                            if (collector.collectorId == storedCollectorId) selectedCollector = collector
                        }
                        if (selectedCollector == null) {
                            AppPreferences.preferencePutString(surveyId, collectors[0].collectorId)
                            selectedCollector = collectors[0]
                        }
                    }
                }

                "surveyInfo" -> {
                    // languageCode is the survey's default language and is used to build the
                    // language list and the default entry in onActivityResult.
                    surveys = surveyParser.parseCollectors(apiResponse as JSONObject)
                    languageCode =
                        surveyParser.getSettingsLang(apiResponse)
                    fetchSupportedLangs()
                }

                "supportedLang" -> {
                    supportedLangs = apiResponse as JSONArray
                    fetchTranslatedLangs()
                }

                "translatedLang" -> {
                    // The list is parsed against languageCode. langDisplayType is only requested
                    // when at least one language comes back; with an empty list, reloadData's
                    // hideProgress clears the loading view.
                    translatedLangs = surveyParser.parseTranslations(
                        apiResponse as JSONArray, languageCode
                    )
                    if (translatedLangs.size > 0) fetchLangDisplayType()
                    // Shares the list object rather than copying it; onCollectorSelected relies on
                    // this to restore the list.
                    originalLangs = translatedLangs
                    restoreSelectedLangs()
                    reloadData()
                }

                "langDisplayType" -> {
                    // Stored for child screens and passed on by putCommonExtras.
                    langDisplayType =
                        surveyParser.getLanguageSelection(apiResponse as JSONObject)
                    hideProgress()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    override fun onNoNetworkFound(requestTag: String) {}

    override fun onShowOfflineData(requestTag: String) {}

    /**
     * Treated like the FREE plan: the unavailable panel is shown and loading stops.
     */
    override fun onPermissionDenied(requestTag: String) {
        super.onPermissionDenied(requestTag)
        findViewById<LinearLayout>(ViewIds.offlineUnavailableLayout).visibility = View.VISIBLE
        hideProgress()
    }

    /**
     * Only a translatedLang failure still draws the screen, with whatever language list is
     * current; other failures leave the screen as it is.
     */
    override fun onApiCallFailure(
        requestTag: String, isUnKnownError: Boolean, errorMessage: String
    ) {
        if (requestTag == "translatedLang") {
            reloadData()
            hideProgress()
        }
    }

    // ===========================================================================
    // UI helpers
    // ===========================================================================

    private fun buildLiveFormUrl() {
        val baseUrl: URL
        if (!isGuestView) {
            baseUrl = URL(selectedCollector?.uniqueURL)
            liveFormUrl = baseUrl.protocol + "://" + baseUrl.authority +
                    "/offline/" + selectedCollector?.uniqueId
        } else {
            baseUrl = URL(liveFormUrlExtra)
            liveFormUrl = liveFormUrlExtra
        }
        // This host serves the offline form on port 8443
        if (baseUrl.host.contains("dev-machine.example")) {
            // host is used, not authority, so any port in the original URL is replaced by 8443.
            liveFormUrl = baseUrl.protocol + "://" + baseUrl.host +
                    ":8443/offline/" + selectedCollector?.uniqueId
        }
        AppPreferences.preferencePutString("offlineDomain", baseUrl.protocol + "://" + baseUrl.authority + "/")
    }

    /**
     * Redraws the whole screen from fields and local storage: it rewires the buttons, exports the
     * log PDF, picks the count panel or the empty-state panel, and shows or drops the collector,
     * language and location rows. Safe to call repeatedly because each call sets listeners and
     * visibility again.
     */
    private fun refreshScreen() {
        val downloadBtn = findViewById<Button>(ViewIds.adminConsoleButton)
        downloadBtn.setOnClickListener { view -> onAdminConsoleClick(view) }
        // With no collector the id is empty; the guest view always uses guestUniqueId.
        var collectorUniqueId = selectedCollector?.uniqueId ?: ""
        if (isGuestView) collectorUniqueId = guestUniqueId
        pdfFile = SurveyLogger.exportMergedLog(this, collectorUniqueId)
        val refreshLayout: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
        refreshLayout.setOnRefreshListener { onRefreshLayoutRefresh(refreshLayout) }
        // Local response store for this unique id; its two counts choose the panel.
        val dbHelper = ZSOfflineDataStorageManager(this, collectorUniqueId, false, 0)
        val pendingCount = dbHelper.getNumberOfResponses()
        val syncedCount = dbHelper.getNumberOfTrashedResponses()
        // For example, 0 pending and 3 trashed responses still show the count panel; only 0 and 0
        // show the empty state.
        if (pendingCount != 0 || syncedCount != 0) {
            bindResponseCounts()
        } else {
            showCollectorPicker()
        }
        if (collectors.size > 1) {
            bindCollectorButtons()
        } else {
            // The collector row is removed, not hidden, so later redraws with more collectors find
            // no row to show.
            findViewById<LinearLayout>(ViewIds.contentLayout).removeView(
                findViewById<LinearLayout>(ViewIds.collectorLayout)
            )
        }
        if (translatedLangs.size > 1) {
            bindTranslatedLangs()
        } else {
            findViewById<LinearLayout>(ViewIds.translatedLangLayout).visibility = View.GONE
        }
        // The banner appears only when the selected collector's settings require location.
        if (offlineInfo != null && offlineInfo!!.requiresLocation) {
            showLocationPermissionBanner()
        } else {
            findViewById<LinearLayout>(ViewIds.locationLayout).visibility = View.GONE
        }
        if (isGuestView) {
            hideOptionsRow()
        } else {
            bindButtonListeners()
        }
        val offlineBtn = findViewById<Button>(ViewIds.goOfflineButton)
        offlineBtn.isClickable = true
        offlineBtn.isEnabled = true
        offlineBtn.setOnClickListener { view -> onOfflineButtonClick(view) }
        // On phones both buttons are set to 500 raw pixels wide and the download button's bottom
        // margin is cleared.
        if (!ViewUtils.isTablet(this)) {
            var params = downloadBtn.layoutParams
            params.width = 500
            downloadBtn.layoutParams = params
            params = offlineBtn.layoutParams
            params.width = 500
            offlineBtn.layoutParams = params
            val marginParams = downloadBtn.layoutParams as? ViewGroup.MarginLayoutParams
            marginParams?.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, 0)
            downloadBtn.layoutParams = marginParams
        }
    }

    private fun hideOptionsRow() {
        val optionsRow = findViewById<LinearLayout>(ViewIds.optionsRow)
        optionsRow.visibility = View.GONE
    }

    private fun bindButtonListeners() {
        val passwordBtn = findViewById<Button>(ViewIds.passwordButton)
        passwordBtn.setOnClickListener { view -> onPasswordClick(view) }
        val passwordBannerBtn = findViewById<Button>(ViewIds.passwordBannerButton)
        passwordBannerBtn.setOnClickListener { view -> onPasswordButtonClick(view) }
        val autoUploadBtn = findViewById<Button>(ViewIds.autoUploadButton)
        autoUploadBtn.setOnClickListener { view -> onAutoUploadClick(view) }
        val autoUploadBannerBtn = findViewById<Button>(ViewIds.autoUploadBannerButton)
        autoUploadBannerBtn.setOnClickListener { view -> onAutoUploadButtonClick(view) }
        val kioskBtn = findViewById<Button>(ViewIds.kioskModeButton)
        kioskBtn.setOnClickListener { view -> onKioskModeClick(view) }
        val kioskBannerBtn = findViewById<Button>(ViewIds.kioskModeBannerButton)
        kioskBannerBtn.setOnClickListener { view -> onKioskModeButtonClick(view) }
    }

    /**
     * Shows the empty-state panel and stores the unique id that its preview link will open.
     */
    private fun showCollectorPicker() {
        findViewById<LinearLayout>(ViewIds.responseCountLayout).visibility = View.GONE
        val pdfBtn = findViewById<TextView>(ViewIds.emptyStatePreviewText)
        uniqueId = if (isGuestView) guestUniqueId else selectedCollector?.uniqueId!!
        pdfBtn.setOnClickListener { view -> onPdfPreviewClick(view) }
        findViewById<LinearLayout>(ViewIds.emptyStateLayout).visibility = View.VISIBLE
    }

    /**
     * false collapses the count text to zero height and uses the no-pending label; true sets 35 dp
     * in pixels, for example density 2.0 gives 70 px, and uses the pending label.
     */
    private fun adjustBannerHeight(isNeeded: Boolean) {
        val countText = findViewById<TextView>(ViewIds.responseCountText)
        val bannerParams = countText.layoutParams
        val previewBtn = findViewById<Button>(ViewIds.adminConsoleButton)
        if (!isNeeded) {
            bannerParams.height = 0
            countText.layoutParams = bannerParams
            previewBtn.text = resources.getString(StringIds.adminButtonNoPendingText)
        } else {
            val density = countText.context.resources.displayMetrics.density
            countText.layoutParams.height = (35 * density).toInt()
            previewBtn.text = resources.getString(StringIds.adminButtonPendingText)
        }
    }

    /**
     * Pending responses take priority: 1 pending shows "1" with the singular words and a tall
     * banner. With 0 pending and 4 trashed, the count text is left empty, the synced-only title is
     * used and the banner collapses. When both are 0 the text is "0" with the plural words.
     */
    private fun bindResponseCounts() {
        findViewById<LinearLayout>(ViewIds.responseCountLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.emptyStateLayout).visibility = View.GONE
        val countText = findViewById<TextView>(ViewIds.responseCountText)
        val labelText = findViewById<TextView>(ViewIds.responseLabelText)
        val targetUniqueId = if (isGuestView) guestUniqueId else selectedCollector?.uniqueId!!
        findViewById<TextView>(ViewIds.responsesPreviewText).setOnClickListener {
            view -> onSharedPreviewClick(targetUniqueId, view)
        }

        // Counts are read again here rather than passed in from refreshScreen.
        val dbHelper = ZSOfflineDataStorageManager(this, targetUniqueId, false, 0)
        val pendingCount = dbHelper.getNumberOfResponses()
        val syncedCount = dbHelper.getNumberOfTrashedResponses()
        var displayText = ""
        val labelTitle: String

        when {
            pendingCount != 0 -> {
                val labelInfo = getCountLabel(pendingCount)
                labelTitle = labelInfo.second
                displayText = "$pendingCount ${labelInfo.first}"
                adjustBannerHeight(true)
            }
            pendingCount == 0 && syncedCount != 0 -> {
                labelTitle = resources.getString(StringIds.syncedOnlyLabel)
                adjustBannerHeight(false)
            }
            else -> {
                val labelInfo = getCountLabel(syncedCount)
                labelTitle = labelInfo.second
                displayText = "$syncedCount ${labelInfo.first}"
            }
        }
        countText.text = displayText
        labelText.text = labelTitle
    }

    /**
     * Shown only when more than one language exists. The button text counts the selected
     * languages: one uses the single label, 3 gives "3" plus the suffix, and none keeps the
     * generic label.
     */
    private fun bindTranslatedLangs() {
        findViewById<LinearLayout>(ViewIds.translatedLangLayout).visibility = View.VISIBLE
        val translatedText = findViewById<Button>(ViewIds.translatedLangButton)
        translatedText.text = StringResources.getStringResource(StringIds.translatedLanguagesLabel)

        val selectedLangs = ArrayList<LangInfo>()
        for (lang in translatedLangs) {
            if (lang.isSelected) selectedLangs.add(lang)
        }

        when {
            selectedLangs.size == 1 -> {
                translatedText.text = StringResources.getStringResource(StringIds.languageSelectedSingle)
            }
            selectedLangs.size > 1 -> {
                translatedText.text = String.format("%d", selectedLangs.size) + " " +
                        StringResources.getStringResource(StringIds.languagesSelectedSuffix)
            }
        }
        translatedText.setOnClickListener { view -> onTranslateClick(view) }
        val translateBtn = findViewById<Button>(ViewIds.translateButton)
        translateBtn.setOnClickListener { view -> onTranslateButtonClick(view) }
    }

    /**
     * Shown only when there is more than one collector; both buttons open the same popup.
     */
    private fun bindCollectorButtons() {
        val collectorSwitchBtn = findViewById<Button>(ViewIds.collectorSwitchButton)
        collectorSwitchBtn.text = selectedCollector?.name
        collectorSwitchBtn.setOnClickListener { view -> onCollectorMoreClick(view) }
        val optionsBtn = findViewById<Button>(ViewIds.moreOptionsButton)
        optionsBtn.setOnClickListener { view -> onMoreOptionsClick(view) }
    }

    /**
     * first is the word after the number, second is the title; only a count of exactly 1 is
     * singular, and 0 uses the plural.
     */
    private fun getCountLabel(count: Int): Pair<String, String> {
        if (count == 1) {
            return Pair(
                resources.getString(StringIds.responseSingular),
                resources.getString(StringIds.responseSingularTitle)
            )
        }
        return Pair(
            resources.getString(StringIds.responsePlural),
            resources.getString(StringIds.responsePluralTitle)
        )
    }

    /**
     * Checks three states in order: location services off, then permission missing, then
     * everything ready. Each state has a single-collector and a multi-collector message. In the
     * ready state the button is hidden and the message gets a bottom margin.
     */
    private fun showLocationPermissionBanner() {
        findViewById<LinearLayout>(ViewIds.locationLayout).visibility = View.VISIBLE
        val locationMsg = findViewById<TextView>(ViewIds.locationMessageText)
        val isGpsOn = locPermissionMgr.locationEnabled()
        val hasLocationPermission = locPermissionMgr.isPermissionsGranted()
        val locationBtn = findViewById<Button>(ViewIds.locationButton)
        locationBtn.visibility = View.VISIBLE
        locationBtn.text = getString(StringIds.locationSettingsText)

        if (!isGpsOn) {
            if (collectors.size > 1) {
                locationMsg.text = getString(StringIds.locationOffMultiple)
            } else {
                locationMsg.text = getString(StringIds.locationOffSingle)
            }
            locationBtn.text = getString(StringIds.turnOnLocation)
            locationBtn.setOnClickListener { view -> onLocationSettingsClick(view) }
        } else if (!hasLocationPermission) {
            if (collectors.size > 1) {
                locationMsg.text = getString(StringIds.locationDeniedMultiple)
            } else {
                locationMsg.text = getString(StringIds.locationDeniedSingle)
            }
            locationBtn.setOnClickListener { view -> onLocationPermissionClick(view) }
        } else {
            if (collectors.size > 1) {
                locationMsg.text = getString(StringIds.locationGrantedMultiple)
            } else {
                locationMsg.text = getString(StringIds.locationGrantedSingle)
            }
            locationBtn.visibility = View.GONE
            val msgParams = locationMsg.layoutParams as? ViewGroup.MarginLayoutParams
            // The bottom margins are raw pixels: 100 on phones, 70 on tablets.
            val bottomMargin = if (!ViewUtils.isTablet(this)) 100 else 70
            msgParams?.setMargins(
                msgParams.leftMargin, msgParams.topMargin,
                msgParams.rightMargin, bottomMargin
            )
            locationMsg.layoutParams = msgParams
        }
    }

    // ===========================================================================
    // Language management
    // ===========================================================================

    private fun clearLangSelections() {
        for (lang in translatedLangs) {
            lang.isSelected = false
            lang.isDefault = false
        }
    }

    /**
     * Saved selections are a JSON array of language codes stored under "selectedLang_" plus the
     * collector's unique id. Each code marks the first language with that code; for example ["fr"]
     * against a list holding fr selects only fr.
     */
    private fun restoreSelectedLangs() {
        val savedLangs = AppPreferences.preferenceGetString(
            "selectedLang_" + selectedCollector?.uniqueId, ""
        )
        if (savedLangs != "") {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            val selectedCodes =
                Gson().fromJson<Any>(savedLangs, type) as ArrayList<String>
            if (selectedCodes.size != 0) {
                for (code in selectedCodes) {
                    val matchingLangs = ArrayList<LangInfo>()
                    for (lang in translatedLangs) {
                        if (lang.code == code) matchingLangs.add(lang)
                    }
                    // A saved code that matches no current language is skipped, and the
                    // remaining codes are still applied.
                    matchingLangs.firstOrNull()?.isSelected = true
                }
            }
        }
    }

    // ===========================================================================
    // Activity navigation & results
    // ===========================================================================

    fun putCommonExtras(intent: Intent): Intent {
        intent.putExtras(this.intent)
        intent.putExtra("portalId", portalId)
        intent.putExtra("departmentId", departmentId)
        intent.putExtra("isShared", isShared)
        intent.putExtra("surveyId", surveyId)
        intent.putExtra("surveyName", surveyName)
        intent.putExtra("collectorId", selectedCollector?.collectorId)
        intent.putExtra("offline", offlineInfo)
        intent.putExtra("live_form_url", liveFormUrl)
        intent.putExtra("isAutoUploadEnabled", offlineInfo?.isAutoUploadEnabled)
        intent.putExtra("isFromGuestView", isGuestView)
        intent.putExtra("uniqueId", selectedCollector?.uniqueId)
        if (isGuestView) {
            intent.putStringArrayListExtra("surveyURLs", surveyUrls)
            intent.putExtra("selectedSurveyIndex", selectedSurveyIndex)
            intent.putExtra("uniqueId", guestUniqueId)
        }
        intent.putExtra("langDisplyType", langDisplayType)
        return intent
    }

    /**
     * Code 1 results replace offlineInfo with the returned "offline" extra; a missing or
     * other-typed extra makes it null through as?. Code 3 results replace the language list with
     * the returned one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (resultCode == RESULT_OK) {
                offlineInfo = data?.getSerializableExtra("offline") as? CollectorSettings
            }

            translatedLangRequestCode -> if (resultCode == RESULT_OK) {
                val extras = data?.extras ?: return
                // The returned list is a new object, so translatedLangs no longer shares its list
                // with originalLangs.
                translatedLangs =
                    extras.getSerializable("translatedLangArr") as ArrayList<LangInfo>
                var langInfo = JSONObject()
                for (i in 0 until supportedLangs.length()) {
                    val langObj = supportedLangs[i] as JSONObject
                    if (langObj["code"] == languageCode) {
                        langInfo = langObj
                        break
                    }
                }
                // The default language is rebuilt and put first, because the language screen only
                // received languages not yet downloaded. For example, code "en" with supported
                // name "English" becomes "English (" plus the default suffix plus ")".
                val defaultLang = LangInfo().apply {
                    isDefault = true
                    code = languageCode
                    name = langInfo["name"] as String
                    name = name + " (" + StringResources.getStringResource(StringIds.defaultLanguageSuffix) + ")"
                }
                translatedLangs.add(0, defaultLang)
            }
        }
    }

    /**
     * Rebuilds the collector popup and anchors it to the tapped view; a null view throws and is
     * logged.
     */
    fun setMoreOptPopupView(view: View?) {
        try {
            setMoreOptPopupWindow(view!!)
            PopupHelper.showPopupAnchored(
                this,
                view,
                moreOptPopupWindow,
                popUpView,
                false,
                false,
                false
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * With fewer than 4 collectors the scroll area is 155 raw pixels per row, for example 3
     * collectors give 465; with 4 or more the layout's own height is kept and the list scrolls.
     * Every row is added with isLastOption false, so each row shows its divider.
     */
    fun setMoreOptPopupWindow(view: View) {
        try {
            dismissMoreOptPopup()
            popUpView = layoutInflater.inflate(
                LayoutIds.popupMoreOptions, null, false
            )
            val scrollView =
                popUpView!!.findViewById<ScrollView>(ViewIds.popupScrollView)
            val scrollParams = scrollView.layoutParams
            if (collectors.size < 4) {
                scrollParams.height = collectors.size * 155
                scrollView.layoutParams = scrollParams
            }
            moreOptListParent = popUpView?.findViewById(
                ViewIds.popupListLayout
            )
            moreOptListParent?.removeAllViews()
            for (collector in collectors) {
                addCollectorOption(
                    moreOptListParent!!, collector, false,
                    collector.name, popupItemClickListener
                )
            }
            moreOptPopupWindow = PopupHelper.createWrapContentPopup(this, popUpView)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * The tag set here is what onCollectorSelected reads back when the row is tapped.
     */
    private fun addCollectorOption(
        moreOptListParent: LinearLayout, collector: Collector,
        isLastOption: Boolean, optionTitle: String?, popupItemClickLis: View.OnClickListener
    ) {
        try {
            val optionView = layoutInflater.inflate(LayoutIds.popupOptionItem, null, false)
            optionView.tag = collector
            optionView.setOnClickListener(popupItemClickLis)
            val titleView = optionView.findViewById<CustomTextView>(ViewIds.optionTitleText)
            titleView.text = optionTitle
            val divider = optionView.findViewById<View>(ViewIds.optionDivider)
            divider.visibility = if (isLastOption) View.GONE else View.VISIBLE
            moreOptListParent.addView(optionView)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Started with request code 1, so a RESULT_OK result updates offlineInfo.
     */
    private fun openPasswordScreen() {
        val intent = Intent(this, ZSPasswordActivity::class.java)
        startActivityForResult(putCommonExtras(intent), 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }

    /**
     * Offline: a guest goes straight to the live form, while a signed-in user only gets a toast.
     * Online with a zero-length password: a warning whose answer always opens the password screen.
     * Online with auto upload on: a prompt that opens the form only on yes. Every other case,
     * including a null offlineInfo, opens the form directly.
     */
    private fun checkUploadAccess() {
        val actionListener = object : ActionResultListener {
            override fun onActionResult(isYes: Boolean, actionTag: String) {
                if (actionTag == "noPassword") {
                    openPasswordScreen()
                } else if (actionTag == "getPassForAutoUpload") {
                    if (isYes) openLiveForm()
                    hideProgress()
                }
            }
        }
        if (!NetworkChecker.isOnline(this)) {
            if (isGuestView) {
                openLiveForm()
            } else {
                ToastHelper.showToastText(getString(StringIds.offlineToastMessage))
            }
        } else if (offlineInfo != null && offlineInfo!!.passwordLength == 0) {
            ConfirmDialog(
                this, null, "noPassword", actionListener
            ).showWarning(
                getString(StringIds.uploadResponsesTitle),
                getString(StringIds.uploadResponsesMessage)
            )
        } else if (offlineInfo != null && offlineInfo!!.isAutoUploadEnabled) {
            ConfirmDialog(
                this, selectedCollector?.uniqueId,
                "getPassForAutoUpload", actionListener
            ).showPrompt(
                getString(StringIds.autoUploadPasswordTitle),
                getString(StringIds.autoUploadPasswordMessage)
            )
        } else {
            openLiveForm()
        }
    }

    /**
     * The file comes from refreshScreen's export; when it is missing a toast is shown instead.
     * Setting the flag before starting the preview stops onRestart from reloading on return.
     */
    fun openPdfPreview(uniqueId: String) {
        if (pdfFile != null && pdfFile!!.exists()) {
            val intent = Intent(this, PdfPreviewActivity::class.java)
            intent.putExtra("pdf_path", pdfFile?.absolutePath)
            intent.putExtra("survey_id", uniqueId)
            intent.putExtra("survey_name", surveyName)
            returningFromPdfPreview = true
            startActivity(intent)
            overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
        } else {
            Toast.makeText(this, StringResources.getStringResource(StringIds.pdfNotFoundMessage), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passes languages that are selected or already downloaded; started with request code 1, so an
     * OK result updates offlineInfo.
     */
    private fun openLiveForm() {
        val selectedLangs = ArrayList<LangInfo?>()
        for (lang in translatedLangs) {
            if (lang.isSelected || lang.isDownloaded) selectedLangs.add(lang)
        }

        val intent = putCommonExtras(Intent(this, ZSLiveFormActivity::class.java))
        val langBundle = Bundle()
        langBundle.putSerializable("translatedLangArr", selectedLangs)
        intent.putExtras(langBundle)
        intent.putExtra("isFromGuestView", isGuestView)
        startActivityForResult(intent, 1)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }

    /**
     * Only languages not yet downloaded are offered; the result returns under
     * translatedLangRequestCode.
     */
    private fun openTranslatedLangs() {
        val intent = Intent(this, ZSTranslatedLangActivity::class.java)
        val langBundle = Bundle()
        val filteredLangs = ArrayList<LangInfo?>()
        for (lang in translatedLangs) {
            if (!lang.isDownloaded) filteredLangs.add(lang)
        }

        langBundle.putSerializable("translatedLangArr", filteredLangs)
        langBundle.putString("uniqueId", selectedCollector?.uniqueId)
        intent.putExtras(langBundle)
        startActivityForResult(intent, translatedLangRequestCode)
        overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim)
    }

    /**
     * The last matching entry wins. When nothing matches, the previous offlineInfo is kept.
     */
    private fun findOfflineInfo() {
        for (info in surveys) {
            if (info.collectorId == selectedCollector?.collectorId) offlineInfo = info
        }
    }

    /**
     * Safe before the dialog exists because of the null-safe call; it also hides the loading
     * layout shown by showProgressDialog.
     */
    override fun hideProgress() {
        progressDialog?.dismiss()
        hideLoading()
        findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = View.GONE
    }
}
