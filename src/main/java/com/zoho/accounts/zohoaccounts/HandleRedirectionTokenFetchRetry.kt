/*
 * Fetches a token for the non-null static currentUserData through AccountsHandler;
 * HandleRedirectionBlock3 runs this on Dispatchers.IO.
 */
package com.zoho.accounts.zohoaccounts

class HandleRedirectionTokenFetchRetry(private val impl: IAMOAuth2SDKImpl) {
    operator fun invoke(): IAMToken {
        return  AccountsHandler.getInstance(impl.mContext).internalGetToken(
            IAMOAuth2SDKImpl.currentUserData!!
            , true, false
        )
    }
}
