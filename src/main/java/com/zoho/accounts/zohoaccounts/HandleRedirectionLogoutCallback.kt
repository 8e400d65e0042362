/*
 * Forwards logout decisions to the static tokenCallback, and is skipped if it is null: logoutUser
 * completes with a close_account token, and retainUser fails with the error's status.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

class HandleRedirectionLogoutCallback : CheckAndLogoutCallBack {
    override fun logoutUser() {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchComplete(
            IAMToken(
                IAMErrorCodes.close_account
            )
        )
    }
    override fun retainUser(error: IAMToken) {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(error.status)
    }

}
