/*
 * Turns a failed device verification JSON reply into a callback outcome. A password-token error
 * (code RA102 or error invalid_password_token) triggers one reauthentication of the user. After
 * that, checkDeviceVerificationStatus runs again with isRetry set to true. When seamless scope
 * enhancement is enabled, that error is reported as seamless_enhance_failed instead. An invalid
 * OAuth token cause, and every other reply, is reported through onError; for other replies the
 * description comes from cause, error or the whole JSON.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

// Separate method to handle the device verification response
suspend fun AccountsHandler.handleDeviceVerificationResponse(apiResponse: JSONObject,
                                                     deviceVerificationStatusCallback: DeviceVerificationStatusCallback,
                                                     isRetry: Boolean,
                                                     context: Context,
                                                     user: UserData,
                                                     authToken: IAMToken,
                                                     fcmToken: String) {
    if (apiResponse.optString("code") == "RA102" || (apiResponse.optString("error") == "invalid_password_token")) {
        // check if we should seamless enhance the scope
        if (IAMConfig.getInstance().shouldSeamlessEnhanceScope()) {
            deviceVerificationStatusCallback.onError(IAMErrorCodes.seamless_enhance_failed)
        } else {
            // The reauthentication path below passes isRetry as true, so a second password-token
            // error ends here rather than reauthenticating again.
            if (isRetry) {
                deviceVerificationStatusCallback.onError(
                    IAMErrorCodes.device_verification_failed.apply {
                        this.setDescription("Stopped process to prevent infinite looping")
                    }
                )
                return
            }
            val iamOAuth2SDK = IAMOAuth2SDK.getInstance(context)
            iamOAuth2SDK.reAuthenticate(user,null,object : IAMTokenCallback() {
                override fun onTokenFetchInitiated() {}

                override fun onTokenFetchComplete(iamToken: IAMToken?) {
                    // The token callback is not a suspending context, so
                    // checkDeviceVerificationStatus is relaunched in GlobalScope.
                    GlobalScope.launch {
                        this@handleDeviceVerificationResponse.checkDeviceVerificationStatus(
                            user = user,
                            authToken = authToken,
                            context = context,
                            fcmToken = fcmToken,
                            deviceVerificationStatusCallback = deviceVerificationStatusCallback,
                            isRetry = true
                        )
                    }
                }

                override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
                    // A null error code from the reauthentication falls back to
                    // scope_enhancement_failed.
                    deviceVerificationStatusCallback.onError(errorCode ?: IAMErrorCodes.scope_enhancement_failed)
                }
            })
        }
    } else if (apiResponse.optString("cause") == IAMErrorCodes.INVALID_OAUTHTOKEN.name) {
        deviceVerificationStatusCallback.onError(IAMErrorCodes.INVALID_OAUTHTOKEN)
    } else {
        val errorCode = IAMErrorCodes.device_verification_failed
        // The description prefers cause, then error, then the raw JSON text; for example,
        // {"error":"x"} with no cause yields the description x.
        if (apiResponse.has("cause")) {
            errorCode.setDescription(apiResponse.getString("cause"))
        } else if (apiResponse.has("error")) {
            errorCode.setDescription(apiResponse.getString("error"))
        } else {
            errorCode.setDescription(apiResponse.toString())
        }
        deviceVerificationStatusCallback.onError(errorCode)
    }
}
