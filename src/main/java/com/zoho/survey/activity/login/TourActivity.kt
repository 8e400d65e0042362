/*
 * Shows an onboarding carousel in a ViewPager with a row of dot indicators. There is one
 * TourPageFragment per entry in RegionHelper.ONBOARD_IMAGES_LIST, each paired with the description
 * at the same index of the tourDescriptions array. onCreate must run initViews first, because
 * pageCount and the indicator array are sized from the adapter it fills, and only then does
 * createIndicators build the dots. Selecting a page populates it, moves the active dot and logs
 * the position. The buttons open AuthenticationActivity with action "signUp" or "login", or open
 * the guest screen.
 */
package com.zoho.survey.activity.login

import res.AnimRes
import res.ArrayRes
import res.ColorRes
import res.DrawableIds
import res.LayoutIds
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
import helpers.TourPagerAdapter
import config.RegionHelper
import app.onboarding.TourPageFragment
import androidx.core.content.ContextCompat
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.logging.CommonParams
import app.logging.LogUtils
import app.logging.ScreenTracker
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.ZSGuestUserActivity
import com.zoho.survey.customview.view.CustomTextView
import tracking.SdkTracker
import debug.DebugLog
import java.util.HashMap

class TourActivity : BaseActivity() {

    private var viewPager: ViewPager? = null
    private var indicatorLayout: LinearLayout? = null
    private var signUpButton: CustomTextView? = null
    private var signInButton: CustomTextView? = null
    private var pageCount: Int = 0
    private var indicatorViews: Array<ImageView?>? = null
    var pagerAdapter: TourPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityTour)
        SdkTracker.setEnabled(true)
        SdkTracker.trackScreen(this)
        DebugLog.enable()
        initViews()
        // This is read after loadTourSlides has filled the adapter, so it equals the number of
        // slides added. For example, four images give four pages and four null slots in
        // indicatorViews until createIndicators fills them.
        pageCount = pagerAdapter!!.pageCount()
        indicatorViews = arrayOfNulls<ImageView>(pageCount)
        createIndicators()
    }

    private fun initViews() {
        try {
            signUpButton = findViewById(ViewIds.signUpButton)
            signInButton = findViewById(ViewIds.signInButton)
            viewPager = findViewById(ViewIds.viewPager)
            indicatorLayout = findViewById(ViewIds.indicatorLayout)

            // The adapter is created before loadTourSlides, since addTourPage adds each fragment
            // to it.
            pagerAdapter = TourPagerAdapter(supportFragmentManager)
            loadTourSlides()

            val pager = viewPager
            if (pager != null) {
                pager.setAdapter(pagerAdapter)
                // pageCount is still 0 at this point, so the limit is read from the adapter directly.
                pager.setOffscreenPageLimit(pagerAdapter!!.pageCount())
                pager.addOnPageChangeListener(pageChangeListener)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun loadTourSlides() {
        try {
            val tourDescriptionsArray = resources.getStringArray(ArrayRes.tourDescriptions)
            // This iterates the image list, so the description array must be at least as long.
            // Otherwise the out-of-range read ends the loop, the catch logs it, and only the
            // slides already added remain.
            for (i in RegionHelper.ONBOARD_IMAGES_LIST.indices) {
                addTourSlide(RegionHelper.ONBOARD_IMAGES_LIST.get(i).toInt(), tourDescriptionsArray[i])
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun addTourSlide(tourDrawable: Int, tourDesc: String) {
        try {
            val args = Bundle()
            // The drawable and description reach the page as fragment arguments under the keys
            // tourDesc and tourDrawable.
            args.putString("tourDesc", tourDesc)
            args.putInt("tourDrawable", tourDrawable)
            addTourPage(args)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun addTourPage(args: Bundle?) {
        try {
            val tabFragment = TourPageFragment()
            tabFragment.setArguments(args)
            pagerAdapter!!.addFragment(tabFragment)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so initViews can register this
     * listener even though it is declared below.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(position: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Example: selecting position 2 of 4 populates that page, sets dots 0 to 3 inactive, then
        // makes dot 2 active. A position with no indicator slot throws, and the exception is only
        // logged.
        override fun onPageSelected(position: Int) {
            try {
                val tourPage = pagerAdapter?.getTourPage(position)
                tourPage?.populate()
                resetIndicators()
                setActiveIndicator(indicatorViews!![position]!!)
                trackPageSelected(position)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }
    }

    private fun resetIndicators() {
        try {
            // The loop is bounded by pageCount, which matches the number of indicators
            // createIndicators made.
            for (i in 0 until pageCount) {
                setInactiveIndicator(indicatorViews!![i])
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    fun setActiveIndicator(imageView: ImageView) {
        try {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(ZSurveyDelegate.getAppContext(), DrawableIds.indicatorActive)
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun setInactiveIndicator(imageView: ImageView?) {
        try {
            // A null slot throws here and is caught inside this method, so resetIndicators carries
            // on with the next dot.
            imageView!!.setImageDrawable(
                ContextCompat.getDrawable(ZSurveyDelegate.getAppContext(), DrawableIds.indicatorInactive)
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun createIndicators() {
        try {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // setMargins takes raw pixels, so each dot gets 8 pixels on the left and right, not
            // scaled by screen density.
            params.setMargins(8, 0, 8, 0)
            for (i in 0 until pageCount) {
                indicatorViews!![i] = ImageView(this)
                setInactiveIndicator(indicatorViews!![i])
                indicatorLayout!!.addView(indicatorViews!![i], params)
            }
            // The first dot starts active to match the first page. With zero pages this index is
            // out of range, and the exception is only logged.
            setActiveIndicator(indicatorViews!![0]!!)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    override fun onStart() {
        super.onStart()
        ScreenTracker.changeStatusBarColor(this, ColorRes.statusBar)
    }

    fun onSignUpClicked(view: View) {
        openAuthentication("signUp")
    }

    fun onSignInClicked(view: View) {
        openAuthentication("login")
    }

    /**
     * AuthenticationActivity checks this action string for "signUp". The tour is not finished here
     * and stays beneath the new activity.
     */
    private fun openAuthentication(action: String) {
        val authIntent = Intent(this, AuthenticationActivity::class.java)
        authIntent.putExtra("action", action)
        startActivity(authIntent)
    }

    private fun trackPageSelected(screenPosition: Int) {
        try {
            val headerMap = HashMap<String, String>()
            // The position is sent as a string, so index 3, the fourth page, is logged as "3".
            headerMap.put("position", "" + screenPosition)
            CommonParams.addUserAndDeviceParams(
                "On Boarding",
                "Login",
                headerMap
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    fun onContinueWithoutSignIn(view: View) {
        val startIntent = Intent(this, ZSGuestUserActivity::class.java)
        startActivity(startIntent)
        // This passes exitAnim as the enter animation and enterAnim as the exit one, the reverse
        // of the order AuthenticationActivity uses when it opens the survey list.
        overridePendingTransition(AnimRes.exitAnim, AnimRes.enterAnim)
    }
}
