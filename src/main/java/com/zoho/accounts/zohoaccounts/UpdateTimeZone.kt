/*
 * Sends the user's profile to update the time zone, then finishes the update and notifies the
 * callback on the main thread.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun updateTimeZone(accountsHandler: AccountsHandler, context: Context, currentUser: UserData, iamToken: IAMToken, profile: JSONObject, impl: IAMOAuth2SDKImpl, timeZone: String, callback: IAMTokenCallback) {
    // No switch to IO happens here, so the caller decides which dispatcher this request runs on.
    val response = accountsHandler.updateTimeZone(context, currentUser, iamToken, profile)
    withContext(Dispatchers.Main) {
        updateTimeZoneInMain(impl, iamToken, currentUser, timeZone, callback, response)
    }
}
