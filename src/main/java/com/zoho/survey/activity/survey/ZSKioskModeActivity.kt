/*
 * Lets the user turn kiosk mode on or off for a collector's offline settings and choose an idle
 * wait time, a refresh time and a start page, all kept in the CollectorSettings model read from
 * the launching intent. onCreate sets up the toolbar, reads the extras, fills two fixed option
 * lists and then lets updateKioskViews copy the model into whichever view set the device uses.
 * Popup lists built from the option lists, and the radio group, write each choice straight into
 * the model through companion helpers. Saving sends the model with POST or PUT and, on success,
 * returns it as the activity result and finishes.
 */
package com.zoho.survey.activity.survey

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import api.ApiCallback
import com.zoho.survey.activity.BaseActivity
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zoho.survey.customview.view.CustomTextView
import debug.DebugLog
import app.analytics.ViewInsets
import com.zoho.survey.activity.model.OfflineSettingsInfo as CollectorSettings
import com.zoho.survey.activity.model.KioskInfo
import app.survey.network.SurveyRequest
import app.survey.network.UrlBuilder
import org.json.JSONException
import org.json.JSONObject
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds
import tracking.SdkTracker
import app.logging.LogUtils
import app.logging.PopupHelper
import app.logging.ToastHelper
import app.logging.ViewUtils
import app.survey.network.ErrorUtils

/**
 * Screen for editing the kiosk part of a CollectorSettings passed in as "offline". It submits the
 * settings to the server and returns the model as the activity result. ViewUtils.isTablet
 * picks between two parallel view sets: the plain ids when true, the m_-prefixed ids when false.
 */
class ZSKioskModeActivity : BaseActivity() {
    /**
     * One popup shared by the idle-time and refresh-time pickers; building either popup dismisses
     * the stored one first, so at most one is open.
     */
    var popUpWindow: PopupWindow? = null
    var popUpView: View? = null
    var moreOptListParent: LinearLayout? = null
    lateinit var headerTextView: CustomTextView
    lateinit var appBarLayout: AppBarLayout
    var isShared = false
    /**
     * Model edited in place by the switch and every picker. It is null when the "offline" extra is
     * missing or of another type; the ?. writes are then skipped and updateKioskViews binds
     * nothing.
     */
    var offlineSettingsModel: CollectorSettings? = null
    private var portalId = ""
    private var departmentId = ""
    private var surveyId = ""
    private var surveyName = ""
    private var uniqueId = ""
    private var collectorId = ""
    /**
     * Filled once in setupKioskViews; updateKioskViews relies on their fixed order when it reads
     * the defaults at indexes 1 and 3.
     */
    var idleWaitTimeOptionsList = ArrayList<KioskInfo>()
    var refreshTimeOptionsList = ArrayList<KioskInfo>()
    /**
     * Used in place of surveyId when building the offline URL for a shared survey.
     */
    private var shareUniqueId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_kiosk_mode)
        setUpToolBar()
        SdkTracker.track(this)
        // Must run before setupKioskViews, because updateKioskViews reads offlineSettingsModel to
        // decide what to show.
        readIntentExtras()
        setupKioskViews()
    }

    /**
     * If the first inflate throws, it is logged and tried once more; an exception from the second
     * attempt is not caught here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(MenuIds.kiosk_mode_menu, menu)
        } catch (e: Exception) {
            LogUtils.logException(e)
            menuInflater.inflate(MenuIds.kiosk_mode_menu, menu)
        }
        return true
    }

    /**
     * Home goes back and save submits; any exception, including the JSONException
     * submitKioskSettings may throw, is logged, and the superclass result is always returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                android.R.id.home -> goToPreviousActivity()
                ViewIds.action_save -> submitKioskSettings()
                else -> {}
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Adds one row to the popup list. The KioskInfo goes into the row's tag so the shared click
     * listener can read the chosen value from the clicked view; both callers pass last as false,
     * so every row keeps its separator.
     */
    private fun addPopupItem(
        moreOptListParent: LinearLayout, kioskInfo: KioskInfo,
        last: Boolean, text: String, popupItemClickLis: View.OnClickListener?
    ) {
        try {
            val row = layoutInflater.inflate(LayoutIds.popup_list_item, null, false)
            row.tag = kioskInfo
            row.setOnClickListener(popupItemClickLis)
            val titleTextView = row.findViewById<CustomTextView>(ViewIds.popup_item_title)
            titleTextView.text = text
            val separator = row.findViewById<View>(ViewIds.popup_item_separator)
            separator.visibility = if (last) View.GONE else View.VISIBLE
            moreOptListParent.addView(row)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }


    /**
     * Appends 10 to 80 in steps of 10 (eight entries), then 100 and 120, for ten ascending
     * options; index 1 is 20, the default updateKioskViews applies. Each call appends, so a second
     * call would duplicate the entries.
     */
    private fun populateIdleWaitTimeOptions() {
        for (i in 10..80 step 10) {
            val option = KioskInfo()
            option.value = i
            option.label = "$i " + resources.getString(StringIds.time_unit)
            idleWaitTimeOptionsList.add(option)
        }
        var option = KioskInfo()
        option.value = 100
        option.label = option.value.toString() + " " + resources.getString(StringIds.time_unit)
        idleWaitTimeOptionsList.add(option)
        option = KioskInfo()
        option.value = 120
        option.label = option.value.toString() + " " + resources.getString(StringIds.time_unit)
        idleWaitTimeOptionsList.add(option)
    }

    /**
     * Appends 2, 3 and 4, then 5 to 60 in steps of 5 (twelve entries), for fifteen ascending
     * options; index 3 is 5, the default updateKioskViews applies.
     */
    private fun populateRefreshTimeOptions() {
        var option = KioskInfo()
        option.value = 2
        option.label = option.value.toString() + " " + resources.getString(StringIds.time_unit)
        refreshTimeOptionsList.add(option)
        option = KioskInfo()
        option.value = 3
        option.label = option.value.toString() + " " + resources.getString(StringIds.time_unit)
        refreshTimeOptionsList.add(option)
        option = KioskInfo()
        option.value = 4
        option.label = option.value.toString() + " " + resources.getString(StringIds.time_unit)
        refreshTimeOptionsList.add(option)
        for (i in 5..60 step 5) {
            option = KioskInfo()
            option.value = i
            option.label = "$i " + resources.getString(StringIds.time_unit)
            refreshTimeOptionsList.add(option)
        }
    }

    private fun setupKioskViews() {

        // On a non-tablet the header keeps its left and top margins while right and bottom become
        // 25 and 80 pixels, the units setMargins takes.
        if (!ViewUtils.isTablet(this)){
            val header = findViewById<TextView>(ViewIds.header_text)
            val layoutParams = header.layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.setMargins(layoutParams.leftMargin,layoutParams.topMargin,25,80)
            }
            header.layoutParams = layoutParams
        }


        // populate the options for idle wait time and refresh time
        populateIdleWaitTimeOptions()
        populateRefreshTimeOptions()
        val kioskModeSwitch = findViewById<SwitchMaterial>(ViewIds.kiosk_mode_switch)
        val kioskOptionsLayout = findViewById<LinearLayout>(ViewIds.kiosk_options_layout)
        val mKioskOptionsLayout =
            findViewById<LinearLayout>(ViewIds.m_kiosk_options_layout)

        // The screen starts with kiosk mode off and both option layouts hidden; updateKioskViews
        // then turns the switch on and shows one layout only when the model has kiosk mode
        // enabled.
        kioskModeSwitch.isChecked = false
        kioskOptionsLayout.visibility = View.GONE
        mKioskOptionsLayout.visibility = View.GONE
        updateKioskViews()
        // The listener is attached after updateKioskViews, so the switch being checked during that
        // first sync does not run bindKioskModeSwitch.
        kioskModeSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            bindKioskModeSwitch(
                kioskModeSwitch,
                kioskOptionsLayout,
                mKioskOptionsLayout,
                buttonView,
                isChecked
            )
        }
    }

    /**
     * Keeps the switch and the model's isKioskEnabled equal. Off hides both layouts; on shows the
     * tablet or the m_ layout. updateKioskViews then rebinds values and listeners, and does
     * nothing when the switch is off.
     */
    private fun bindKioskModeSwitch(
        kioskModeSwitch: SwitchMaterial,
        kioskOptionsLayout: LinearLayout,
        mKioskOptionsLayout: LinearLayout, buttonView: CompoundButton?, isChecked: Boolean
    ) {
        kioskModeSwitch.isChecked = isChecked
        offlineSettingsModel?.isKioskEnabled = isChecked
        if (!isChecked) {
            kioskOptionsLayout.visibility = View.GONE
            mKioskOptionsLayout.visibility = View.GONE
        } else
            if (ViewUtils.isTablet(this)){
                kioskOptionsLayout.visibility = View.VISIBLE
            } else{
                mKioskOptionsLayout.visibility = View.VISIBLE
            }
        // Turning kiosk mode on with zero idle and refresh times makes updateKioskViews write the
        // defaults 20 and 5 into the model.
        updateKioskViews()

    }

    private fun dismissPopup() {
        try {
            PopupHelper.dismissPopup(popUpWindow)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Any exception is logged and stops the rest of the setup, which can leave headerTextView or
     * appBarLayout uninitialized.
     */
    private fun setUpToolBar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = resources.getString(StringIds.kiosk_mode_title)
            headerTextView = findViewById(ViewIds.toolbar_title)
            setSupportActionBar(toolbar)
            supportActionBar!!.setHomeButtonEnabled(true)
            appBarLayout = findViewById(ViewIds.app_bar_layout)
            ViewInsets.addTopPadding(appBarLayout)

            appBarLayout.elevation = 0f
            val moreOption = findViewById<LinearLayout>(ViewIds.more_option)
            ViewInsets.matchTopMarginTo(moreOption!!,appBarLayout)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Reached from clicks on the idle wait time button or its icon; it builds a fresh popup each
     * time and anchors it to the clicked view. A null view throws at v!!, and that is logged.
     */
    fun setExitSurveyPopupView(v: View?) {
        try {
            setExitSurveyPopupWindow(v!!)
            PopupHelper.showPopupAnchored(this, v, popUpWindow, popUpView, false, false, false)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Created once and shared by every idle-time row; it passes this activity to the companion
     * handler, which reads the chosen option from the row's tag.
     */
    private val exitItemClickListener =
        View.OnClickListener { v: View ->
            onIdleTimeSelected(
                this,
                v
            )
        }

    /**
     * Dismisses any open popup, inflates a new list and adds one row per idle option in list
     * order, then wraps the list in a new PopupWindow stored in popUpWindow for later dismissal.
     */
    fun setExitSurveyPopupWindow(anchorView: View) {
        try {
            dismissPopup()
            popUpView = layoutInflater.inflate(LayoutIds.popup_options, null, false)
            moreOptListParent = popUpView?.findViewById(ViewIds.popup_option_list)
            moreOptListParent?.removeAllViews()
            for (idleWaitTimeOption in idleWaitTimeOptionsList) {
                addPopupItem(
                    moreOptListParent!!,
                    idleWaitTimeOption,
                    false,
                    idleWaitTimeOption.label,
                    exitItemClickListener
                )
            }
            popUpWindow = PopupHelper.createWrapContentPopup(this, popUpView)

        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Same flow as setExitSurveyPopupView, but for the refresh time button and its icon.
     */
    fun setRefreshSurveyPopupView(v: View?) {
        try {
            setRefreshSurveyPopupWindow(v!!)
            PopupHelper.showPopupAnchored(this, v, popUpWindow, popUpView, false, false, false)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Shared by every refresh-time row; the chosen value comes from the clicked row's tag.
     */
    private val refreshItemClickListener =
        View.OnClickListener { v: View ->
            onRefreshTimeSelected(
                this,
                v
            )
        }

    /**
     * Mirrors setExitSurveyPopupWindow with the refresh options and refreshItemClickListener.
     */
    fun setRefreshSurveyPopupWindow(anchorView: View) {
        try {
            dismissPopup()
            popUpView = layoutInflater.inflate(LayoutIds.popup_options, null, false)
            moreOptListParent = popUpView?.findViewById(ViewIds.popup_option_list)
            moreOptListParent?.removeAllViews()
            for (refreshOption in refreshTimeOptionsList) {
                addPopupItem(
                    moreOptListParent!!,
                    refreshOption, false, refreshOption.label, refreshItemClickListener
                )
            }
            popUpWindow = PopupHelper.createWrapContentPopup(this, popUpView)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun readIntentExtras() {
        val bundle = intent.extras
        // toString on the nullable result turns a missing string extra into the text "null", not
        // an empty string.
        portalId = bundle?.getString("portalId").toString()
        departmentId = bundle?.getString("departmentId").toString()
        surveyId = bundle?.getString("surveyId").toString()
        // Requires extras: with none, bundle!! throws here, and onCreate does not catch it.
        isShared = bundle!!.getBoolean("isShared", false)
        surveyName = (bundle.getString("surveyName") as String?).toString()
        collectorId = (bundle.getString("collectorId") as String?).toString()
        // as? gives null when the extra is absent or not a CollectorSettings.
        offlineSettingsModel = intent.getSerializableExtra("offline") as? CollectorSettings
        uniqueId = (bundle.getString("uniqueId") as String?).toString()
        shareUniqueId = (bundle.getString("shareUniqueId") as String?).toString()
    }

    /**
     * Submits the offline settings and, on success, returns them to the caller.
     */
    @Throws(JSONException::class)
    private fun submitKioskSettings() {
        // The progress indicator is hidden in both onSuccess and onError.
        showProgress()
        val callback: ApiCallback = object : ApiCallback {
            override fun onSuccess(response: JSONObject) {
                try {
                    hideProgress()
                    // Marks offline mode enabled in the returned model, so a model passed back in
                    // later takes the PUT branch below.
                    offlineSettingsModel?.isOfflineModeEnabled = true
                    val intent = Intent()
                    intent.putExtra("offline", offlineSettingsModel)
                    setResult(RESULT_OK, intent)
                    finish()
                } catch (e: Exception) {
                    LogUtils.logException(e)
                }
            }

            override fun onError(error: VolleyError) {
                hideProgress()
                LogUtils.logException(error)
                ToastHelper.showToast(ErrorUtils.getErrorCode(error))
            }

        }
        val isSharedSurvey = isShared
        var offlineUrl = ""

        // A shared survey is addressed by shareUniqueId in place of surveyId; otherwise surveyId
        // is used.
        if (isSharedSurvey) {
            offlineUrl = UrlBuilder.INSTANCE.getOfflineUrl(isSharedSurvey, portalId, departmentId, surveyId, collectorId)
            offlineUrl = UrlBuilder.INSTANCE.getOfflineUrl(
                isSharedSurvey,
                portalId,
                departmentId,
                shareUniqueId,
                collectorId
            )
        } else {
            offlineUrl = UrlBuilder.INSTANCE.getOfflineUrl(isSharedSurvey, portalId, departmentId, surveyId, collectorId)
        }
        // POST stays when the model is null or offline mode is not yet enabled; the body then
        // holds only kioskEnabled and autoUploadEnabled.
        var requestMethod = Request.Method.POST
        val jsonBody = JSONObject()
        // when offline mode is already enabled the settings are updated with PUT
        if (offlineSettingsModel != null) {
            if (offlineSettingsModel!!.isOfflineModeEnabled) {
                requestMethod =
                    Request.Method.PUT
                // the kiosk values are sent only when kiosk mode is enabled
                if (offlineSettingsModel!!.isKioskEnabled) {
                    // Zero means no time was chosen, so the key is left out of the body.
                    if (offlineSettingsModel!!.idleWaitTime != 0) {
                        jsonBody.put("idleWaitTime", offlineSettingsModel!!.idleWaitTime)
                    }
                    if (offlineSettingsModel!!.refreshTime != 0) {
                        jsonBody.put("refreshTime", offlineSettingsModel!!.refreshTime)
                    }
                    jsonBody.put("initialPage", offlineSettingsModel!!.initialPage)
                }
            }
        }
        offlineUrl += "&uniqueid=$uniqueId"
        val kioskModeSwitch = findViewById<SwitchMaterial>(ViewIds.kiosk_mode_switch)
        // The switch state is sent; bindKioskModeSwitch keeps it equal to the model's
        // isKioskEnabled.
        val kioskEnabled = kioskModeSwitch.isChecked
        val idleWaitTime = offlineSettingsModel?.idleWaitTime
        val refreshTime = offlineSettingsModel?.refreshTime
        val initialPage = offlineSettingsModel?.initialPage
        DebugLog.log(
            "From KioskModeActivity", """kioskEnabled = $kioskEnabled
idleWaitTime = $idleWaitTime
refreshTime = $refreshTime
initialPage = $initialPage"""
        )
        jsonBody.put("kioskEnabled", kioskModeSwitch.isChecked)
        // When the model is null the value is null, and org.json's put with a null value leaves
        // the key out.
        jsonBody.put("autoUploadEnabled", offlineSettingsModel?.isAutoUploadEnabled)
        // The response reaches the callback above: success returns the model to the caller, and
        // failure shows an error code and keeps the screen open.
        SurveyRequest(requestMethod, offlineUrl, jsonBody, callback, "offline")

    }

    /**
     * Copies the model into the visible view set and attaches listeners, replacing earlier ones on
     * repeat calls. Nothing changes unless the model exists with kiosk mode enabled, so turning
     * the switch off leaves the widgets as they were.
     */
    private fun updateKioskViews() {
        if (offlineSettingsModel != null && offlineSettingsModel!!.isKioskEnabled) {
            // the m_* views are used when isTablet is false, the others when it is true
            val kioskModeSwitch = findViewById<SwitchMaterial>(ViewIds.kiosk_mode_switch)
            val kioskOptionsLayout = findViewById<LinearLayout>(ViewIds.kiosk_options_layout)
            val mKioskOptionsLayout = findViewById<LinearLayout>(ViewIds.m_kiosk_options_layout)
            kioskModeSwitch.isChecked = true

            // These default to the ids used when isTablet is true; the else branch swaps
            // in the m_ ids.
            var idleWaitTimeButton = findViewById<Button>(ViewIds.idle_wait_time)
            var idleWaitZIDButton = findViewById<Button>(ViewIds.idle_wait_time_icon)
            var refreshTimeButton = findViewById<Button>(ViewIds.refresh_time)
            var refreshWaitZIDButton = findViewById<Button>(ViewIds.refresh_time_icon)
            var startPageRadioGroup = findViewById<RadioGroup>(ViewIds.start_page_group)
            var homePageButton = findViewById<RadioButton>(ViewIds.home_page)
            var surveyStartPageButton = findViewById<RadioButton>(ViewIds.survey_start_page)

            if (ViewUtils.isTablet(this)){
                kioskOptionsLayout.visibility = View.VISIBLE
            }else{
                mKioskOptionsLayout.visibility = View.VISIBLE
                idleWaitTimeButton = findViewById(ViewIds.m_idle_wait_time)
                idleWaitZIDButton = findViewById(ViewIds.m_idle_wait_time_icon)
                refreshTimeButton = findViewById(ViewIds.m_refresh_time)
                refreshWaitZIDButton = findViewById(ViewIds.m_refresh_time_icon)
                startPageRadioGroup = findViewById(ViewIds.m_start_page_group)
                homePageButton = findViewById(ViewIds.m_home_page)
                surveyStartPageButton = findViewById(ViewIds.m_survey_start_page)
            }

                // set the idle wait time in form of string
            if (offlineSettingsModel?.idleWaitTime != 0) {
                var selectedIdleWaitTime: KioskInfo? = null
                for (idleWaitTime in idleWaitTimeOptionsList) {
                    if (idleWaitTime.value == offlineSettingsModel?.idleWaitTime) {
                        selectedIdleWaitTime = idleWaitTime
                        break
                    }
                }
                if (null != selectedIdleWaitTime) {
                    idleWaitTimeButton.text = selectedIdleWaitTime.label
                }
            } else {
                idleWaitTimeButton.text = idleWaitTimeOptionsList[1].label
                offlineSettingsModel?.idleWaitTime = idleWaitTimeOptionsList[1].value
            }
            // The button and its icon both open the same idle-time popup.
            idleWaitTimeButton.setOnClickListener { v: View ->
                handleExitSurveyButton(
                    this,
                    v
                )
            }
            idleWaitZIDButton.setOnClickListener { v: View ->
                handleExitSurveyItem(this,
                    v
                )
            }

            // set the refresh time in form of string
            if (offlineSettingsModel?.refreshTime != 0) {
                var selectedRefreshTime: KioskInfo? = null
                for (refreshTime in refreshTimeOptionsList) {
                    if (refreshTime.value == offlineSettingsModel?.refreshTime) {
                        selectedRefreshTime = refreshTime
                        break
                    }
                }
                if (null != selectedRefreshTime) {
                    refreshTimeButton.text = selectedRefreshTime.label
                }
            } else {
                refreshTimeButton.text = refreshTimeOptionsList[3].label
                offlineSettingsModel?.refreshTime = refreshTimeOptionsList[3].value
            }
            refreshTimeButton.setOnClickListener { v: View ->
                handleRefreshSurveyButton(
                    this,
                    v
                )
            }
            refreshWaitZIDButton.setOnClickListener { v: View ->
                handleRefreshSurveyItem(this,
                    v
                )
            }

            // set survey start page
            if (offlineSettingsModel?.initialPage == "home_page") {
                homePageButton.isChecked = true
                surveyStartPageButton.isChecked = false
            } else {
                homePageButton.isChecked = false
                surveyStartPageButton.isChecked = true
            }
            // Each change writes "home_page" or "survey_start_page" into the model through
            // onStartPageSelected.
            startPageRadioGroup.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
                onStartPageSelected(
                    this,
                    group,
                    checkedId
                )
            }
        }
    }

    /**
     * The helpers take the activity as a parameter and act only through it.
     */
    companion object {
        private fun handleExitSurveyButton(v: ZSKioskModeActivity, view: View) {
            v.setExitSurveyPopupView(view)
        }

        private fun handleExitSurveyItem(v: ZSKioskModeActivity, view: View) {
            v.setExitSurveyPopupView(view)
        }

        private fun handleRefreshSurveyButton(v: ZSKioskModeActivity, view: View) {
            v.setRefreshSurveyPopupView(view)
        }

        private fun handleRefreshSurveyItem(v: ZSKioskModeActivity, view: View) {
            v.setRefreshSurveyPopupView(view)
        }

        private fun onStartPageSelected(
            v: ZSKioskModeActivity,
            group: RadioGroup,
            checkedId: Int
        ) {
            // Either id variant counts as the home page; any other checked id maps to
            // "survey_start_page".
            if (checkedId == ViewIds.m_home_page || checkedId == ViewIds.home_page) {
                v.offlineSettingsModel?.initialPage = "home_page"
            } else {
                v.offlineSettingsModel?.initialPage = "survey_start_page"
            }
        }

        /**
         * Closes the popup, stores the clicked row's KioskInfo value as idleWaitTime, and shows
         * its label on the tablet or m_ button. A tag that is not a KioskInfo throws
         * ClassCastException, which is logged.
         */
        private fun onIdleTimeSelected(
            v: ZSKioskModeActivity,
            view: View
        ) {
            try {
                v.dismissPopup()
                if (v.offlineSettingsModel != null) {
                    v.offlineSettingsModel!!.idleWaitTime =
                        (view.tag as KioskInfo).value
                }
                var idleWaitTimeButton = v.findViewById<Button>(ViewIds.idle_wait_time)
                if (!ViewUtils.isTablet(v)){
                    idleWaitTimeButton = v.findViewById(ViewIds.m_idle_wait_time)
                }
                val kioskInfo = view.tag as KioskInfo
                idleWaitTimeButton.text = kioskInfo.label
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

        /**
         * Same steps as onIdleTimeSelected, writing refreshTime and updating the refresh button
         * for the current view set.
         */
        private fun onRefreshTimeSelected(
            v: ZSKioskModeActivity,
            view: View
        ) {
            try {
                v.dismissPopup()
                if (v.offlineSettingsModel != null) {
                    v.offlineSettingsModel!!.refreshTime =
                        (view.tag as KioskInfo).value
                }
                var refreshTimeButton = v.findViewById<Button>(ViewIds.refresh_time)
                if (!ViewUtils.isTablet(v)){
                    refreshTimeButton = v.findViewById(ViewIds.m_refresh_time)
                }
                val kioskInfo = view.tag as KioskInfo
                refreshTimeButton.text = kioskInfo.label
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }
    }
}
