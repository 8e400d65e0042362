/*
 * Makes a signed-in user active, fetches its token through AccountsHandler, runs launchSync on the
 * IO dispatcher, then returns that token; other users get an error token.
 */
package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IAMOAuth2SDKImpl.getTokenSuspend(user: UserData): IAMToken {


    if(!user.isSignedIn){
        return IAMToken(IAMErrorCodes.NETWORK_ERROR)
    }
    updateActiveUser(user)



    val accountsHandler = AccountsHandler.getInstance(mContext)
    val response =accountsHandler.internalGetToken(user,false,false)
    withContext(Dispatchers.IO){
        launchSync(user, response)
    }
    return response
}
