/*
 * Maps an integrity check network response onto the device verification callback. A JSON status of
 * success reports the device as verified. Any other status reports device_verification_failed with
 * the response's error text, and a null response reports iam_network_response_error.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

suspend fun handleIntegrityResponse(iamNetworkResponse: IAMNetworkResponse?,
                            deviceVerificationStatusCallback: DeviceVerificationStatusCallback) {
    if (iamNetworkResponse != null) {
        if (iamNetworkResponse.response?.optString("status") == "success") {
            deviceVerificationStatusCallback.deviceVerified()
        } else {
            deviceVerificationStatusCallback.onError(
                IAMErrorCodes.device_verification_failed.apply {
                    this.setDescription(iamNetworkResponse.response?.optString("error"))
                }
            )
        }
    } else {
        deviceVerificationStatusCallback.onError(IAMErrorCodes.iam_network_response_error)
    }
}
