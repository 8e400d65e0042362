/*
 * Hosts a two-tab screen: a TabLayout and a ViewPager whose SurveyPagerAdapter receives the tab
 * count and the full intent extras. onCreate first reads the extras into fields, builds the tabs
 * and pager, and links them both ways: swipes move the selected tab, and tab taps move the pager
 * and reset that tab's fragment. The toolbar is set up last, because its inset handling needs the
 * pager to exist already.
 */
package com.zoho.survey.activity.survey

import app.ui.SurveyPagerAdapter
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.zoho.survey.activity.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zoho.survey.customview.view.CustomTextView
import app.logging.LogUtils
import res.LayoutIds
import res.StringIds
import res.ViewIds
import androidx.activity.enableEdgeToEdge
import app.analytics.ViewInsets

class ZSAdminConsoleActivity : BaseActivity() {
    private var isShared: Boolean = false
    private var pagerAdapter: SurveyPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    /**
     * Readable from outside but set only here; it stays null until onCreate looks it up.
     */
    var viewPager: ViewPager? = null
        private set
    /**
     * Both views are assigned in setupToolbar; reading either one earlier throws an
     * uninitialized-property exception.
     */
    lateinit var titleView: CustomTextView
    lateinit var appBarLayout: AppBarLayout
    private var departmentId: String = ""
    private var portalId: String = ""
    private var surveyId: String = ""
    private var surveyName: String = ""
    private var uniqueId: String = ""
    private var liveFormUrl: String = ""

    fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = resources.getString(StringIds.appTitle)
            titleView = findViewById(ViewIds.titleView)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0.0f
            val pager = viewPager
            if (pager != null) {
                ViewInsets.matchTopMarginTo(pager, appBarLayout)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    fun readIntentExtras() {
        val extras = intent.extras
        // toString on a null result gives the literal string "null", not an empty string, when the
        // key or the whole bundle is missing.
        portalId = extras?.getString("portalId").toString()
        departmentId = extras?.getString("departmentId").toString()
        surveyId = extras?.getString("surveyId").toString()
        // A missing key defaults to false, but a null extras bundle throws here because of the
        // non-null assertion.
        isShared = extras?.getBoolean("isShared", false)!!
        surveyName = extras?.getString("surveyName").toString()
        liveFormUrl = extras?.getString("live_form_url").toString()
        uniqueId = extras?.getString("uniqueId").toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAdminConsole)
        enableEdgeToEdge()
        // This activity's own toolbar is used as the action bar; setupToolbar configures it further.
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        readIntentExtras()
        tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        viewPager = findViewById<ViewPager>(ViewIds.viewPager)
        // Exactly two tabs are added, so tabCount passed to the adapter is 2.
        tabLayout!!.addTab(tabLayout!!.newTab().setText(resources.getString(StringIds.firstTabTitle)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(resources.getString(StringIds.secondTabTitle)))
        tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        val fragmentManager = supportFragmentManager
        val tabCount = tabLayout!!.tabCount
        // The cast requires the launching intent to carry extras; a null bundle fails with an
        // exception here.
        pagerAdapter = SurveyPagerAdapter(this, fragmentManager, tabCount, intent.extras as Bundle)
        viewPager!!.adapter = pagerAdapter
        // This listener carries pager swipes to the tab strip; the listener below carries tab taps
        // back to the pager.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Besides switching the page, the adapter is asked to reset the fragment at the
                // newly selected position.
                viewPager!!.currentItem = tab.position
                (viewPager!!.adapter as SurveyPagerAdapter).resetFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // Runs after viewPager is assigned, so the pager's top margin can follow the app bar. Any
        // exception in the setup is logged, not rethrown.
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            // The home (up) button goes back, and the item is then still passed on to the base
            // class.
            if (item.itemId == android.R.id.home) {
                goToPreviousActivity()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }
}
