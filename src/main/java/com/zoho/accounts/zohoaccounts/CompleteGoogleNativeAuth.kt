/*
 * Suspending AccountsHandler extension that passes the network response and Google sign-in
 * callback to the activity's handleIAMNetworkResponse, adding no logic of its own.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity

import com.zoho.accounts.zohoaccounts.listener.GoogleNativeSignInCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

// complete the google native auth
suspend fun AccountsHandler.completeGoogleNativeAuth(activity: Activity,
                                             callback: GoogleNativeSignInCallback,
                                             iamNetworkResponse: IAMNetworkResponse) {
    activity.handleIAMNetworkResponse(callback,iamNetworkResponse)
}
