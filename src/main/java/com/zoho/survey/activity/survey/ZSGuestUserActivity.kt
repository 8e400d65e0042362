/*
 * Shows the surveys held in SurveyStore for guest use and opens offline settings for the one
 * tapped. onCreate sets up the toolbar before loadSurveyList, because the list and empty views are
 * positioned against appBarLayout. Loading either fills the RecyclerView or shows an empty view,
 * collects survey URLs and then checks location access. The action button opens SurveyUrlDialog,
 * whose refresh callback reloads the list. Tapping an item starts ZSOfflineSettings with that
 * survey's details and every stored URL.
 */
package com.zoho.survey.activity.survey

import app.ui.GuestSurveyAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.survey.activity.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.zoho.survey.customview.view.CustomTextView
import callbacks.RefreshListener
import okhttp3.OkHttpClient
import org.json.JSONObject
import res.AnimIds
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds
import app.analytics.SurveyUrlDialog
import app.analytics.ViewInsets
import app.logging.ConfirmDialog
import app.logging.LogUtils
import com.zoho.survey.util.common.GeoLocationPermissionUtils
import app.logging.SurveyStore

class ZSGuestUserActivity : BaseActivity(), GuestSurveyAdapter.ItemClickListener {

    lateinit var toolbarTitle: CustomTextView
    lateinit var appBarLayout: AppBarLayout
    var surveyAdapter: GuestSurveyAdapter? = null
    lateinit var locPermissionMgr: GeoLocationPermissionUtils
    var surveyStore = SurveyStore()
    /**
     * Request code passed to GeoLocationPermissionUtils when asking for location permissions.
     */
    val PERMISSION_REQUEST_CODE = 1
    var geoDeniedGuestMode: String = "geolocationdenied_guest_mode"
    val httpClient = OkHttpClient()
    /**
     * surveyUrls is appended to on each loadSurveyList call, while allSurveyUrls is cleared and
     * rebuilt from the store on each item click.
     */
    var surveyUrls = ArrayList<String>()
    var allSurveyUrls = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityGuestUser)
        initToolbar()
        loadSurveyList()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(MenuIds.guestUserMenu, menu)
        } catch (e: Exception) {
            LogUtils.logException(e)
            // If the primary menu fails to inflate, a fallback menu is used instead.
            menuInflater.inflate(MenuIds.guestUserMenuFallback, menu)
        }
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                android.R.id.home -> {
                    goToPreviousActivity()
                }
                ViewIds.actionButton -> {
                    val listener = object : RefreshListener {
                        override fun onRefresh() {
                            refreshSurveyList()
                        }
                    }
                    // The dialog gets a RefreshListener whose onRefresh reloads the list and
                    // notifies the adapter.
                    SurveyUrlDialog(this , false, listener).showSurveyDialog()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only one branch can act. With location services off, an alert is shown and no permission is
     * requested. With services on but permission missing, permissions are requested with code 1.
     * When both checks pass, nothing happens.
     */
    fun checkLocationPermission() {
        locPermissionMgr = GeoLocationPermissionUtils(this, PERMISSION_REQUEST_CODE)

        val isLocationEnabled = locPermissionMgr.locationEnabled()
        val isLocationPermitted = locPermissionMgr.isPermissionsGranted()

        if(!isLocationEnabled){
            val dialog = ConfirmDialog( this ,null, "", null)
            dialog.showAlert("",getString(StringIds.locationDisabledMessage))
        } else if(!isLocationPermitted){
            locPermissionMgr.requestPermissions()
        }
    }

    /**
     * Each stored entry must be a JSONObject with a "survey_url" key; otherwise the cast or
     * getString throws.
     */
    fun loadSurveyList() {
        val surveyInfoList = surveyStore.loadSurveyList()
        val recyclerView = findViewById<RecyclerView>(ViewIds.surveyRecyclerView)
        val noSurveyView = findViewById<RelativeLayout>(ViewIds.noSurveyView)
        val noSurveyLayout = findViewById<ConstraintLayout>(ViewIds.surveyListLayout)
        // An empty list shows the empty view under the app bar and hides the list. A non-empty
        // list gets a new adapter on every call.
        if (surveyInfoList.size == 0) {
            noSurveyView.visibility = View.VISIBLE
            ViewInsets.matchTopMarginTo(noSurveyView, appBarLayout)
            recyclerView.visibility = View.GONE
        } else {
            noSurveyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            ViewInsets.matchTopMarginTo(noSurveyLayout, appBarLayout)
            val listLayoutManager = LinearLayoutManager(this)
            listLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = listLayoutManager
            surveyAdapter = GuestSurveyAdapter(this, this)
            recyclerView.adapter = surveyAdapter
        }

        for (i in 0 until surveyInfoList.size) {
            val surveyObj = surveyInfoList[i] as JSONObject
            val surveyUrl: String = surveyObj.getString("survey_url")
            surveyUrls.add(surveyUrl)
        }
        // The location check runs on every load, refreshes included.
        checkLocationPermission()
    }


    fun initToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            // The toolbar title is blanked; toolbarTitle is looked up separately.
            toolbar.title = ""
            toolbarTitle = findViewById(ViewIds.toolbarTitle)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0f
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * The list is re-read from the store, so position indexes the currently stored list; a
     * position outside it throws.
     */
    override fun onItemClick(position: Int) {
        val surveyList = surveyStore.loadSurveyList()
        allSurveyUrls.clear()
        for (i in 0 until surveyList.size) {
            allSurveyUrls.add((surveyList[i] as JSONObject).getString("survey_url"))
        }
        val offlineSettingsIntent = Intent(this, ZSOfflineSettings::class.java)
        offlineSettingsIntent.putExtra("surveyName","")
        offlineSettingsIntent.putExtra("uniqueId", (surveyList[position] as JSONObject).getString("uniqueId"))
        offlineSettingsIntent.putExtra("liveFormURL", (surveyList[position] as JSONObject).getString("survey_url"))
        offlineSettingsIntent.putExtra("isFromGuestView", true)
        offlineSettingsIntent.putStringArrayListExtra("surveyURLs", allSurveyUrls)
        offlineSettingsIntent.putExtra("selectedSurveyIndex", position)
        // This replaces the empty surveyName put earlier, so the extra ends up as survey_ref_name.
        offlineSettingsIntent.putExtra("surveyName",
            (surveyList[position] as JSONObject).getString("survey_ref_name"))
        // ZSOfflineSettings is started for a result with request code 2.
        startActivityForResult(offlineSettingsIntent, 2)
        overridePendingTransition(AnimIds.enterAnim,AnimIds.exitAnim)
    }

    fun refreshSurveyList() {
        loadSurveyList()
        surveyAdapter?.notifyDataSetChanged()
    }

    /**
     * On return to this screen, the adapter redraws its rows without reloading the store.
     */
    override fun onRestart() {
        super.onRestart()
        surveyAdapter?.notifyDataSetChanged()
    }
}
