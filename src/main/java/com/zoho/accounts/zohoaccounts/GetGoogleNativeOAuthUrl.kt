/*
 * Returns getOAuthTokenForGoogleNative's string for the given activity and auth token.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity

// GetGoogleOAuthUrl
suspend fun AccountsHandler.getGoogleNativeOAuthUrl(activity: Activity,authToken: String): String {
    return getOAuthTokenForGoogleNative(activity,authToken)
}
