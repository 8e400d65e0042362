/*
 * Sends a redirection token to enhanceTokenCallback, which must already be set.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.handleRedirectionSendToken(response: IAMToken){
    sendTokenToApp(response, IAMOAuth2SDKImpl.enhanceTokenCallback!!)
}
