/*
 * Requests a token with the added scopes, then hands the new token to the app through the SDK.
 */
package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deviceVerifiedEnhanceScope(impl: IAMOAuth2SDKImpl, userData: UserData, iamToken: IAMToken, newScopes: String, callback: EnhanceTokenCallback) {
    val newToken = AccountsHandler.getInstance(impl.mContext).internalEnhanceScope(impl.mContext!!, userData, iamToken, newScopes)
    // Only the delivery moves to the main dispatcher; the scope request runs on whatever
    // dispatcher the caller uses.
    withContext(Dispatchers.Main) {
        impl.notifyEnhanceTokenToApp(newToken, callback)
    }
}
