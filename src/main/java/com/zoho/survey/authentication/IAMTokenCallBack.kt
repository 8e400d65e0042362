/*
 * Adapts the IAM SDK's token and logout callbacks to an IAMTokenFetchListener, passing on fetch
 * starts, tokens and failures. Three error codes instead start a logout that uses this same object
 * as its listener. The result of that logout then comes back through onLogoutSuccess, reported as
 * an app logout, or onLogoutFailed, reported as a failure with a null code.
 */
package com.zoho.survey.authentication

import android.content.Context
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

class IAMTokenCallBack (private val context: Context, private val internalTokenFetch: IAMTokenFetchListener): IAMTokenCallback(),
    IAMOAuth2SDK.OnLogoutListener {
    override fun onTokenFetchInitiated() {
        internalTokenFetch.onTokenFetchedInitiated()
    }

    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
        // These errors mean the stored session is unusable, so the user is logged out instead
        if (iamErrorCodes in listOf(IAMErrorCodes.invalid_mobile_code, IAMErrorCodes.no_user, IAMErrorCodes.inactive_refreshtoken)) {
            // Passing this makes the SDK report the logout outcome to the two logout overrides
            // below.
            context.getIamOauth2SdkInstance().logoutAndRemoveCurrentUser(this);

        } else {
            internalTokenFetch.onTokenFetchFailed(iamErrorCodes)
        }
    }

    override fun onTokenFetchComplete(iamToken: IAMToken?) {
        // A null token object, a null token string or an empty string all count as failure; for
        // example, a token of "" leads to onTokenFetchFailed(null).
        if (iamToken?.token?.isNullOrEmpty() == false) {
            internalTokenFetch.onTokenFetched(iamToken)
        } else {
            internalTokenFetch.onTokenFetchFailed(null)
        }
    }

    override fun onLogoutFailed() {
        internalTokenFetch.onTokenFetchFailed(null)
    }

    override fun onLogoutSuccess() {
        internalTokenFetch.onAppLoggedOut()
    }

}
