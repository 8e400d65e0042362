/*
 * Reports a device verification failure, passing on the response's own error code when present and
 * device_verification_failed when the response or its code is null.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

suspend fun notifyDeviceVerificationFailure(
    deviceVerificationStatusCallback: DeviceVerificationStatusCallback,
    response: IAMNetworkResponse?
) {
    val iamErrorCode = response?.iamErrorCodes
    deviceVerificationStatusCallback.onError(iamErrorCode ?: IAMErrorCodes.device_verification_failed)
}
