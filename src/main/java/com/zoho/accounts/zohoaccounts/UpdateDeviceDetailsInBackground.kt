/*
 * Runs the device-detail request on the IO dispatcher, then hands the response and listener to
 * handleUpdatedDeviceDetailResponse on the Main dispatcher. The caller suspends until both steps
 * finish.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.zoho.accounts.zohoaccounts.listener.UpdateDeviceDetailListener

internal suspend fun IAMOAuth2SDKImpl.updateDeviceDetailsInBackground(
    accountsHandler: AccountsHandler,
    context: Context,
    iamToken: IAMToken,
    currentUserData: UserData,
    updateDeviceDetailCallback: UpdateDeviceDetailListener
) {
    val response = withContext(Dispatchers.IO) {
        accountsHandler.updateDeviceDetails(context,iamToken,currentUserData)
    }

    withContext(Dispatchers.Main) {
        handleUpdatedDeviceDetailResponse(response, updateDeviceDetailCallback)
    }
}
