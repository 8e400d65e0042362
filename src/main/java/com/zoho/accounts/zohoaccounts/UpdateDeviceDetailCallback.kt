/*
 * Listener for the device-detail update. On either outcome it resets the launch sync count for the
 * token and sends a log. On success it also stores the SDK and app versions under keys built from
 * the user's zuid.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.listener.UpdateDeviceDetailListener

internal class UpdateDeviceDetailCallback(
    private val context: Context,
    private val sdk: IAMOAuth2SDKImpl,
    private val user: UserData,
    private val iamToken: IAMToken
) :
    UpdateDeviceDetailListener {
    override fun onFailure(errorCodes: IAMErrorCodes) {
        // Failure records a sync count of 10, where success records 0.
        Util.updateLaunchSyncCount(context, iamToken, 10)
        LogUtil.sendLogs(Exception(errorCodes.trace), sdk.mContext)
    }

    override fun onSuccess(message: String) {
        val appVersion = Util.getAppVersion(context)
        val ssokitVersion: String = "6.4.6-beta9"
        if (ssokitVersion.isNotEmpty()) {
            if (appVersion.isNotEmpty()) {
                // Each key is the zuid plus a suffix, so every user keeps its own stored versions.
                PreferenceHelper.setIntoStoredPref(
                    sdk.mContext,
                    user.zuid + "_ssokit_version",
                    ssokitVersion
                )
                PreferenceHelper.setIntoStoredPref(
                    sdk.mContext,
                    user.zuid + "_app_version",
                    appVersion
                )
            }
        }
        Util.updateLaunchSyncCount(context, iamToken, 0)
        LogUtil.sendLogs(Exception(message))
    }
}
