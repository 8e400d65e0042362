/*
 * Token callback for a timezone update. It relays the fetch start to the wrapped callback and runs
 * sdk.updateTimeZone once a token arrives. On failure it runs invalid-token handling.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

class UpdateTimeZoneTokenCallback(
    private val callback: IAMTokenCallback,
    private val sdk: IAMOAuth2SDKImpl,
    private val context: Context,
    private val currentUserData: UserData?,
    private val timezone: String
) : IAMTokenCallback() {
    override fun onTokenFetchInitiated() {
        callback.onTokenFetchInitiated()
    }

    override fun onTokenFetchComplete(iamToken: IAMToken) {
        sdk.updateTimeZone(context,currentUserData,timezone,iamToken,callback)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        val iamToken = IAMToken(errorCode)
        // The invalid-token handling runs first, then the wrapped callback gets the same error
        // code.
        sdk.handleInvalidToken(currentUserData,iamToken,callback)
        callback.onTokenFetchFailed(errorCode)
    }

}
