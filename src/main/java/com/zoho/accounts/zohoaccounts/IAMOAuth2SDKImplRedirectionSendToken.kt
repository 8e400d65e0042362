/*
 * Sends a redirection token, which may be null, to tokenCallback for the current user.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.redirectionSendCurrentUserToken(response: IAMToken?) {
    sendTokenToApp(
        IAMOAuth2SDKImpl.currentUserData,
        response,
        IAMOAuth2SDKImpl.tokenCallback
    )
}
