/*
 * Wraps an app's device-verification callback. Success passes straight through. On any error, it
 * retries by checking the status over FCM and gives that check the app's own callback.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs

class InternalDeviceVerificationCallback(private val deviceVerificationStatusCallback: DeviceVerificationStatusCallback, private val sdk: IAMOAuth2SDKImpl,
                                         private val userData: UserData, private val silentVerificationConfigs: SilentVerificationConfigs,
                                         private val shouldVerifyOnlyIfSeamless: Boolean): DeviceVerificationStatusCallback {
    override fun deviceVerified() {
        deviceVerificationStatusCallback.deviceVerified()
    }

    override fun onError(error: IAMErrorCodes) {
        // The error code is dropped, and the FCM check reports the final result to the app.
        sdk.checkDeviceVerificationStatusUsingFcm(userData,silentVerificationConfigs.fcmToken,deviceVerificationStatusCallback,shouldVerifyOnlyIfSeamless)
    }


}
