/*
 * Verifies a push challenge on the IO dispatcher, then passes the network response to the SDK's
 * recovery handler on the main thread.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import com.zoho.accounts.zohoaccounts.listener.AccountRecoveryCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun verifyPushAsync(accountsHandler: AccountsHandler, context: Context, iamToken: IAMToken, num: Int, sessionToken: String, pushType: String, user: UserData, impl: IAMOAuth2SDKImpl, callback: AccountRecoveryCallback) {
    // This function moves the network call to IO itself, while the enhance-scope and time-zone
    // helpers leave that choice to their callers.
    val response = withContext(Dispatchers.IO) {   accountsHandler.verifyPush(context, iamToken, num, sessionToken, pushType, user) }
    withContext(Dispatchers.Main) {
        impl.handleRecoveryIAMNetworkResponse(response, callback)
    }
}
