/*
 * Fetches a token for the static currentUserData through AccountsHandler; if that value is null, a
 * NullPointerException is thrown.
 */
package com.zoho.accounts.zohoaccounts

class HandleRedirectionTokenFetch(private val impl: IAMOAuth2SDKImpl) {
    operator fun invoke() : IAMToken?{
        return AccountsHandler.getInstance(impl.mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData!!,true,false)
    }
}
