/*
 * Fetches a user's token on the IO dispatcher with the third internalGetToken flag set, then
 * passes it to sendTokenToApp on the main thread.
 */
package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IAMOAuth2SDKImpl.getTokenForWMSSuspend(
    accountsHandler: AccountsHandler,
    user: UserData,
    callback: IAMTokenCallback
) {

    val response = withContext(Dispatchers.IO){
        accountsHandler.internalGetToken(user, false, true)
    }

    withContext(Dispatchers.Main){
        sendTokenToApp(user, response, callback)
    }
}
