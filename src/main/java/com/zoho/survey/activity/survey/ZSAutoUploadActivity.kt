/*
 * Lets the user turn auto-upload on or off for one survey collector and prepares a request to save
 * that choice. onCreate inflates the layout, sets up the toolbar, reads the survey, collector and
 * offline settings from the launching intent, and then sets the switch from those settings. The
 * switch listener writes each change back into the shared offlineSettings object. Tapping the
 * action button builds a URL and JSON body from the same fields and the switch state. On success,
 * the callback returns the updated settings to the caller under the "offline" extra and closes the
 * screen.
 */
package com.zoho.survey.activity.survey

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.enableEdgeToEdge
import com.zoho.survey.activity.BaseActivity
import api.ApiCallback
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zoho.survey.customview.view.CustomTextView
import debug.DebugLog
import com.zoho.survey.activity.model.OfflineSettingsInfo as CollectorSettings
import app.survey.network.SurveyRequest
import app.survey.network.UrlBuilder
import org.json.JSONObject
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds
import tracking.SdkTracker
import app.analytics.ViewInsets
import app.logging.LogUtils
import app.logging.ToastHelper
import app.logging.ViewUtils
import app.survey.network.ErrorUtils

class ZSAutoUploadActivity : BaseActivity() {

    lateinit var toolbarTitle: CustomTextView
    lateinit var appBarLayout: AppBarLayout
    var isShared: Boolean = false
    /**
     * Null when the intent carries no "offline" extra of this type; every later use goes through a
     * null check or a safe call.
     */
    var offlineSettings: CollectorSettings? = null
    var departmentId: String = ""
    var portalId: String = ""
    var surveyId: String = ""
    var surveyName: String = ""
    var collectorId: String = ""
    var uniqueId: String = ""
    var shareUniqueId: String = ""


    fun setupAutoUploadSwitch() {
        val autoUploadSwitch = findViewById<SwitchMaterial>(ViewIds.autoUploadSwitch)
        // The switch starts unchecked, so it shows on only when settings exist and have
        // auto-upload enabled.
        autoUploadSwitch.isChecked = false
        
        // A local copy of the mutable property lets Kotlin smart-cast it for the null check below.
        val offlineSettings = offlineSettings
        if (offlineSettings!=null && offlineSettings.isAutoUploadEnabled) {
            autoUploadSwitch.isChecked = true
        }
        
        // Keeps the settings object in step with the switch, so the settings returned to the
        // caller match the user's last choice.
        autoUploadSwitch.setOnCheckedChangeListener { _, isChecked ->
            autoUploadSwitch.isChecked = isChecked
            this.offlineSettings?.isAutoUploadEnabled = isChecked
        }
        
        // On tablets only the subtitle's right margin is set to 140 pixels and the other three
        // margins are kept; if its layout params are not margin params, the safe call skips
        // setMargins.
        if (ViewUtils.isTablet(this)) {
            val autoUploadSubtitle = findViewById<TextView>(ViewIds.autoUploadSubtitle)
            val layoutParams = autoUploadSubtitle.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                140,
                layoutParams.bottomMargin
            )
            autoUploadSubtitle.layoutParams = layoutParams
        }
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout. Any
     * exception is logged and swallowed, which can leave toolbarTitle or appBarLayout
     * uninitialised, and a later read of either would then throw.
     */
    fun initToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = resources.getString(StringIds.autoUploadTitle)
            toolbarTitle = findViewById(ViewIds.toolbarTitle)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            val autoUploadLayout = findViewById<LinearLayout>(ViewIds.autoUploadLayout)
            // The content's top margin is matched to the app bar after the top inset padding has
            // been added, so the content starts below the bar.
            ViewInsets.matchTopMarginTo(autoUploadLayout!!, appBarLayout)
            appBarLayout.elevation = 0f
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * A missing string extra becomes the text "null", because toString is called on the null
     * result.
     */
    fun readIntentExtras() {
        val intentExtras = intent.extras
        departmentId = intentExtras?.getString("departmentId").toString()
        portalId = intentExtras?.getString("portalId").toString()
        surveyId = intentExtras?.getString("surveyId").toString()
        isShared = intentExtras?.getBoolean("isShared", false) as Boolean
        surveyName = intentExtras?.getString("surveyName").toString()
        collectorId = intentExtras?.getString("collectorId").toString()
        // The value is read with getSerializableExtra, and the safe cast turns an extra of another
        // type into null.
        offlineSettings = intent.getSerializableExtra("offline") as? CollectorSettings
        uniqueId = intentExtras?.getString("uniqueId").toString()
        shareUniqueId = intentExtras?.getString("shareUniqueId").toString()
    }

    /**
     * Shows the loading indicator, then builds the callback, URL and body. Both callback paths
     * hide the indicator again.
     */
    fun sendOfflineSettingsRequest() {
        super.showLoading()
        val listener = object : ApiCallback {
            override fun onSuccess(response: JSONObject) {
                try {
                    hideLoading()
                    // The switch is read again here, so the returned settings reflect its state
                    // when the response arrives.
                    val autoUploadSwitch = findViewById<SwitchMaterial>(ViewIds.autoUploadSwitch)
                    offlineSettings?.isAutoUploadEnabled = autoUploadSwitch.isChecked
                    val returnIntent = Intent()
                    // The caller gets the settings back under the same "offline" key it passed in.
                    returnIntent.putExtra("offline", offlineSettings)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                } catch (e: Exception) {
                    LogUtils.logException(e)
                }
            }

            override fun onError(error: VolleyError) {
                hideLoading()
                LogUtils.logException(error)
                // The error code derived from the VolleyError is shown as a toast, and the screen
                // stays open.
                ToastHelper.showToast(ErrorUtils.getErrorCode(error))
            }
        }

        var dataApi = UrlBuilder.INSTANCE.getOfflineUrl(
            isShared, portalId, departmentId, surveyId, collectorId
        )
        // Shared surveys are addressed by shareUniqueId in place of surveyId; the other arguments
        // are the same.
        if (isShared) {
            dataApi = UrlBuilder.INSTANCE.getOfflineUrl(
                isShared, portalId, departmentId, shareUniqueId, collectorId
            )
        }
        // The request is a POST when settings are null or offline mode is off, and a PUT when
        // offline mode is on. For example, with offline mode on and kiosk off, a PUT carries only
        // kioskEnabled and autoUploadEnabled.
        var requestType = Request.Method.POST
        val requestBody = JSONObject()
        if(offlineSettings!=null && offlineSettings!!.isOfflineModeEnabled){
            if(offlineSettings!!.isKioskEnabled) {
                // survey in kiosk mode
                if(offlineSettings==null || offlineSettings?.idleWaitTime!=0)
                    requestBody.put("idleWaitTime",  offlineSettings?.idleWaitTime)
                if(offlineSettings==null || offlineSettings?.refreshTime!=0)
                    requestBody.put("refreshTime",  offlineSettings?.refreshTime)
                if(offlineSettings?.initialPage != ""){
                    requestBody.put("initialPage", offlineSettings?.initialPage)
                }
            }
            requestType = Request.Method.PUT
        }
        // uniqueId is appended as a query parameter to whichever URL was chosen above.
        dataApi = dataApi + "&uniqueid=$uniqueId"
        requestBody.put("kioskEnabled", offlineSettings?.isKioskEnabled)
        val autoUploadSwitch = findViewById<SwitchMaterial>(ViewIds.autoUploadSwitch)
        DebugLog.log("From AutouploadAtivity ",autoUploadSwitch.isChecked.toString())

        // The sent value comes from the switch at the moment of the tap.
        requestBody.put("autoUploadEnabled", autoUploadSwitch.isChecked)
        val surveyRequest = SurveyRequest(
            requestType, dataApi, requestBody, listener, "offline"
        )
    }

    /**
     * enableEdgeToEdge runs before super.onCreate, and readIntentExtras must precede
     * setupAutoUploadSwitch, because the switch's initial state comes from offlineSettings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAutoUpload)
        initToolbar()
        SdkTracker.attach(this)
        readIntentExtras()
        setupAutoUploadSwitch()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(MenuIds.autoUploadMenu, menu)
        } catch (e: Exception) {
            LogUtils.logException(e)
            menuInflater.inflate(MenuIds.autoUploadMenu, menu)
        }
        return true
    }

    /**
     * Home returns via goToPreviousActivity, and the action button starts the settings request.
     * Every item is still passed on to super.
     */
    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                android.R.id.home -> goToPreviousActivity()

                ViewIds.actionButton -> {
                    sendOfflineSettingsRequest()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }
}
