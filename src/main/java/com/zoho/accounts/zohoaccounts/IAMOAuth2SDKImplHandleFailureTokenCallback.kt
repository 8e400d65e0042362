/*
 * Sends a fetch failure to the Google native sign-in callback for GSignIn or GSignUp, and to
 * tokenCallback otherwise; a null callback drops it.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.handleFailureTokenCallbackSuspend(
    urlFor: String,
    errorCode: IAMErrorCodes
) {
    when (urlFor) {
        "GSignIn", "GSignUp" -> IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(errorCode)
        else -> IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(errorCode)
    }
}
