/*
 * At invoke time, the static currentUserData and tokenCallback go to impl.sendTokenToApp with the
 * stored response.
 */
package com.zoho.accounts.zohoaccounts

class HandleRedirectionSendTokenFive(private val impl: IAMOAuth2SDKImpl,private val response:IAMToken) {
    operator fun invoke() {
        impl.sendTokenToApp(IAMOAuth2SDKImpl.currentUserData, response ,IAMOAuth2SDKImpl.tokenCallback)
    }
}
