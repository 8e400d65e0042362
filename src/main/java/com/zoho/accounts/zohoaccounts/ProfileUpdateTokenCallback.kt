/*
 * Wraps a caller's token callback for a time-zone update: when a token arrives, it checks the
 * saved server response for errors, applies the time zone to the user, and forwards the token;
 * failures pass straight through.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import org.json.JSONObject

internal class ProfileUpdateTokenCallback(
    private val iamNetworkResponse: IAMNetworkResponse?,
    private val callback: IAMTokenCallback?,

    private val currentUser: UserData,
    private val timeZone: String,
    private val impl: IAMOAuth2SDKImpl

) : IAMTokenCallback() {


    override fun onTokenFetchComplete(iamToken: IAMToken?) {

        // Server errors win over the token: only the first error's message picks the code, and a
        // Throwable of that message is attached.
        if (iamNetworkResponse != null && iamNetworkResponse.response != null && iamNetworkResponse.response.has("errors")) {

            val errors = iamNetworkResponse.response.optJSONArray("errors")
            val errorMessage = (errors?.get(0) as JSONObject).optString("message")

            val errorCode = Util.getErrorCode(errorMessage)
            errorCode.trace = Throwable(errorMessage)
            callback?.onTokenFetchFailed(errorCode)
            return
        }

        // Without errors, the time zone is set before updateActiveUser so that the active user
        // carries it.
        currentUser.timeZone = timeZone
        impl.updateActiveUser(currentUser)

        IAMOAuth2SDKImpl.currentUserData?.updateTimeZone(impl.mContext)

        callback?.onTokenFetchComplete(iamToken!!)


    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
        callback?.onTokenFetchFailed(errorCode)
    }

    /**
     * Initiation goes to the shared tokenCallback, not to the wrapped callback.
     */
    override fun onTokenFetchInitiated() {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchInitiated()
    }
}
