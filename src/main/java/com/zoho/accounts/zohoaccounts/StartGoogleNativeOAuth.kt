package com.zoho.accounts.zohoaccounts

import android.app.Activity

// start the chrome tab for the google native oauth
internal suspend fun startGoogleNativeOAuth(activity: Activity,url: String) {
    // Opens the url in a Chrome tab through the SDK instance for this activity.
    IAMOAuth2SDKImpl.getInstance(activity).startChromeTabActivity(url,2,true)
}
