/*
 * Turns a fetched token into a remote login token through a second request. When the first fetch
 * completes, its header tokens, plus X-Client-Id for SSO users, are posted with the stored params
 * to the remote login key URL built from the user's accounts base URL. The post runs on the IO
 * dispatcher inside a GlobalScope coroutine. The outcome then goes to the wrapped callback on the
 * main thread. Only a "success" status yields a token, built from login_token with -1L as its
 * second argument. Every failure, whether from the first fetch or from this one, reaches the same
 * callback as an error code.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RemoteLoginKeyTokenCallback(
    private val zohoUser: UserData,
    private val impl: IAMOAuth2SDKImpl,
    private val params: HashMap<String, String>,
    private val callback: IAMTokenCallback
) : IAMTokenCallback() {

    /**
     * Nothing happens when the first fetch starts, and the wrapped callback is not told.
     */
    override fun onTokenFetchInitiated() {
    }

    override fun onTokenFetchComplete(iamToken: IAMToken) {
        val headers = iamToken.requiredHeaderTokens

        if(zohoUser.isSSOAccount){
            headers.put("X-Client-Id", IAMConfig.getInstance().cid)
        }
        GlobalScope.launch {
            val networkResponse = withContext(Dispatchers.IO) {
                NetworkingUtil.getInstance(impl.mContext)?.post(
                    URLUtils.getRemoteLoginKey(
                        zohoUser.accountsBaseURL
                    ), params, headers
                )!!
            }
            withContext(Dispatchers.Main) {
                if (networkResponse.isSuccess) {
                    val respObject: JSONObject =
                        networkResponse.response
                    // Any other status, including a missing one, is reported as
                    // remote_token_error.
                    if (respObject.optString("status") == "success") {
                        callback.onTokenFetchComplete(
                            IAMToken(
                                respObject.optString("login_token"),
                                -1L
                            )
                        )
                    } else {
                        callback.onTokenFetchFailed(IAMErrorCodes.remote_token_error)
                    }
                } else {
                    // A failed post passes on its own error code, with the exception set as its
                    // trace.
                    val iamErrorCodes = networkResponse.iamErrorCodes
                    iamErrorCodes.setTrace(networkResponse.exception)
                    callback.onTokenFetchFailed(iamErrorCodes)
                }
            }
        }
    }

    /**
     * Reports the code the first fetch failed with.
     */
    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        callback.onTokenFetchFailed(errorCode)
    }
}
