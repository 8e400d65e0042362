/*
 * Token callback that, once a token arrives, asks the SDK to verify the push using the given
 * number, session token and push type; a token failure goes straight to the recovery callback.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import com.zoho.accounts.zohoaccounts.listener.AccountRecoveryCallback

class VerifyPushOtpTokenCallback(private val impl: IAMOAuth2SDKImpl, private val context: Context, private val user: UserData?, private val num: Int, private val sessionToken: String, private val pushType: String, private val accountRecoveryCallback: AccountRecoveryCallback) : IAMTokenCallback() {
    override fun onTokenFetchInitiated() {}
    override fun onTokenFetchComplete(iamToken: IAMToken) {
        // The user must not be null here, because a null user throws at this call.
        impl.verifyPush(context, user!!, iamToken, num, sessionToken, pushType, accountRecoveryCallback)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        accountRecoveryCallback.onFailure(errorCode)
    }
}
