/*
 * Fetches the current user's token with the first internalGetToken flag set.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.redirectionUserToken(): IAMToken {
    return AccountsHandler.getInstance(mContext).internalGetToken(
        IAMOAuth2SDKImpl.currentUserData,
        true, false
    )
}
