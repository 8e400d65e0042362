/*
 * Shows DCSwitchBottomSheet in a transparent, edge-to-edge activity and passes it the url_for
 * extra. When the user picks an entry, its base URL and login model go into the IAMConfig builder,
 * and ChromeTabActivity is opened through ChromeTabUtil with the same url_for. The sheet is
 * created with launchedFromWebView left false, so dismissing it also finishes this activity.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Intent
import android.os.Bundle
import h.c_2
import h1.A0_2
import h1.Y_2
import h1.m0_2

class BottomSheetHostActivity : c_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        m0_2.b(window, false) // Let the activity draw behind system bars

        val rootView = window.decorView
        Y_2.B0(rootView) { v, insets ->
            val systemBarsInsets = insets.f(A0_2.n_2.g())
            v.setPadding(
                v.paddingLeft,
                systemBarsInsets.b, // status bar height (top padding)
                v.paddingRight,
                systemBarsInsets.d  // navbar/gesture pill height (bottom padding)
            )
            insets
        }
        // Transparent window background
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // This is -1 when the extra is missing; the sheet filters to sign-up data centers only
        // when the value is 1.
        val urlFor = intent.getIntExtra("com.zoho.accounts.url_for", -1)

        val browserIntent = Intent(this, ChromeTabActivity::class.java)
        browserIntent.putExtra("com.zoho.accounts.url_for", urlFor)

        val bottomSheet = DCSwitchBottomSheet.newInstance(urlFor, isDcSelection = false, iamTokenCallback = null)
        bottomSheet.setOnItemClickListener {
            IAMConfig.Builder.getBuilder().setAccountsBaseUrl(it.ziamdc.url)
            IAMConfig.Builder.getBuilder().setCurrentZIAMLoginModel(it)
            browserIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ChromeTabUtil().startActivityOfChromeTab(browserIntent, this)
        }
        bottomSheet.show(supportFragmentManager, "dc_switch_bottom_sheet")
    }
}
