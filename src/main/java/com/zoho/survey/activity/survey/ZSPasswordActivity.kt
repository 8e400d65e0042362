/*
 * Collects an offline password for a survey collector and sends it to the server. onCreate builds
 * the screen, then reads the survey, portal, department, collector and share identifiers and the
 * current offline settings from the launching intent. Submit requires at least 6 characters, then
 * sends the password with the kiosk and auto-upload flags through SurveyRequest. On success the
 * updated settings go back as the activity result; the home button calls goToPreviousActivity.
 */
package com.zoho.survey.activity.survey

import res.StringIds
import res.ViewIds
import res.LayoutIds
import res.MenuIds
import com.zoho.survey.activity.BaseActivity
import com.zoho.survey.activity.model.OfflineSettingsInfo as CollectorSettings
import app.analytics.ViewInsets
import app.survey.network.UrlBuilder
import app.survey.network.SurveyRequest
import api.ApiCallback
import app.logging.LogUtils
import app.logging.ToastHelper
import app.logging.ViewUtils
import app.survey.network.ErrorUtils
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.enableEdgeToEdge
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.appbar.AppBarLayout
import com.zoho.survey.customview.view.CustomTextView
import org.json.JSONObject

class ZSPasswordActivity : BaseActivity() {
    lateinit var appBarLayout: AppBarLayout
    lateinit var titleView: CustomTextView
    private var shared = false
    /**
     * Readable from outside but set only here; it is null when the intent has no "offline" extra
     * of this type, and then every ?. update on it is skipped.
     */
    var offlineSettings: CollectorSettings? = null
        private set
    private var departmentId: String = ""
    private var portalId: String = ""
    private var surveyId: String = ""
    private var surveyName: String = ""
    private var collectorId: String = ""
    private var uniqueId: String = ""
    private var shareUniqueId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityPassword)
        setupToolbar()
        adjustLayoutWidths()
        readIntentExtras()
    }

    private fun adjustLayoutWidths() {
        // Off phones the password block is fixed at 600 pixels wide. If it has no layout params
        // yet, full-width, wrap-height params are created first.
        if (!ViewUtils.isPhone(this)) {
            val llPassword = findViewById<LinearLayout>(ViewIds.passwordLayout)
            val layoutParams = llPassword.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.width = 600
            llPassword.layoutParams = layoutParams
        }
        // On phones the info text's right margin becomes 140 pixels, and its other margins are
        // kept.
        if (ViewUtils.isPhone(this)) {
            val tvError = findViewById<TextView>(ViewIds.infoText)
            val layoutParams = tvError.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                140,
                layoutParams.bottomMargin
            )
            tvError.layoutParams = layoutParams
        }
    }

    private fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = resources.getString(StringIds.passwordTitle)
            titleView = findViewById(ViewIds.toolbarTitle)
            setSupportActionBar(toolbar)
            // setSupportActionBar must come first, or supportActionBar would be null here; any
            // exception in this block is logged and the remaining steps are skipped.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            ViewInsets.matchTopMarginTo(findViewById<LinearLayout>(ViewIds.contentLayout)!!, appBarLayout)
            appBarLayout.setElevation(0F)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun readIntentExtras() {
        val bundle = intent.extras
        // A missing extra becomes the text "null", not an empty string, because toString on a null
        // String? returns "null".
        departmentId = bundle?.getString("departmentId").toString()
        portalId = bundle?.getString("portalId").toString()
        surveyId = bundle?.getString("surveyId").toString()
        // The !! throws when the intent has no extras, and it also lets the lines below call
        // bundle without ?.
        shared = bundle?.getBoolean("isShared", false)!!
        surveyName = (bundle.getString("surveyName") as String?).toString()
        collectorId = (bundle.getString("collectorId") as String?).toString()
        offlineSettings = intent.getSerializableExtra("offline") as? CollectorSettings
        uniqueId = (bundle.getString("uniqueId") as String?).toString()
        shareUniqueId = (bundle.getString("shareUniqueId") as String?).toString()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(MenuIds.passwordMenu, menu)

        } catch (e: Exception) {
            LogUtils.logException(e)
            menuInflater.inflate(MenuIds.passwordMenu, menu)
        }
        return true
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            val id = item.itemId
            if (id == android.R.id.home) {
                goToPreviousActivity()
            } else if (id == ViewIds.actionSubmit) {
                // isPasswordLengthValid counts characters: "abc12" (5) shows the too-short toast,
                // while "abc123" (6) is submitted.
                if (!isPasswordLengthValid) {
                    ToastHelper.showToast(StringIds.passwordTooShort)
                } else
                    submitOfflinePassword()


            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun submitOfflinePassword() {
        super.showLoading()
        val callback: ApiCallback = object : ApiCallback {
            override fun onSuccess(response: JSONObject) {
                try {
                    hideLoading()
                    hideKeyboard()
                    // On success, the server's passwordLength is stored and offline mode is marked
                    // on. The settings go back to the caller under the same "offline" key that
                    // readIntentExtras reads, and the screen closes.
                    offlineSettings?.passwordLength = response.getInt("passwordLength")
                    offlineSettings?.isOfflineModeEnabled = true
                    val intent = Intent()
                    intent.putExtra("offline", offlineSettings)
                    setResult(RESULT_OK, intent)
                    finish()


                } catch (e: Exception) {
                    LogUtils.logException(e)
                }
            }

            override fun onError(error: VolleyError) {
                hideLoading()
                LogUtils.logException(error)
                ToastHelper.showToast(ErrorUtils.getErrorCode(error))
            }
        }

        val surveyPassword = findViewById<EditText>(ViewIds.passwordInput)

        // Shared surveys are addressed by shareUniqueId in place of surveyId; all other arguments
        // are the same.
        var url: String =
            UrlBuilder.INSTANCE.getOfflineUrl(shared, portalId, departmentId, surveyId, collectorId)
        if (shared == true) {
            url = UrlBuilder.INSTANCE.getOfflineUrl(
                shared,
                portalId,
                departmentId,
                shareUniqueId,
                collectorId
            )
        }
        val params = JSONObject()
        // POST is used the first time; PUT is used once offline mode is already enabled.
        var httpRequest = Request.Method.POST
        if (offlineSettings?.isOfflineModeEnabled == true) {
            httpRequest = Request.Method.PUT
            // Kiosk settings are sent only with kiosk mode on and only when set: idleWaitTime 0
            // with refreshTime 30 sends refreshTime alone.
            if (offlineSettings?.isKioskEnabled == true) {
                if (offlineSettings?.idleWaitTime != 0) {
                    params.put("idleWaitTime", offlineSettings?.idleWaitTime)
                }
                if (offlineSettings?.refreshTime != 0) {
                    params.put("refreshTime", offlineSettings?.refreshTime)
                }
                if (!offlineSettings?.initialPage.equals("")) {
                    params.put("initialPage", offlineSettings?.initialPage)
                }
            }
        }
        // uniqueId is appended to the URL as a uniqueid parameter joined with &.
        url = url + "&uniqueid=" + uniqueId
        params.put("offlinePassword", surveyPassword.text)
        params.put("kioskEnabled", offlineSettings?.isKioskEnabled)
        params.put("autoUploadEnabled", offlineSettings?.isAutoUploadEnabled)
        // The request carries the chosen method, URL and body under the tag "offline"; both
        // callback paths hide the loading indicator shown at the top.
        SurveyRequest(httpRequest, url, params, callback, "offline")
    }

    private val isPasswordLengthValid: Boolean
        get() {
            val etPassword = findViewById<EditText>(ViewIds.passwordInput)
            return etPassword.text.length >= 6
        }

    private fun hideKeyboard() {
        // The keyboard is hidden only when a view has focus, since its window token is needed.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = this.currentFocus
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }
}
