/*
 * Requests an activation token for a device-verification handshake once the request headers are
 * ready, and hands the server's response to the SDK. The request body carries new_verify=true, and
 * SSO accounts also get an X-Client-Id header. Called on the main thread, the POST runs on the IO
 * dispatcher and the result returns on Main. Called on any other thread, it runs inline. A header
 * failure is passed to the shared token callback.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivateTokenHeaderHandler(private val handshakeId: String?,
                                 private val sdk: IAMOAuth2SDKImpl,
                                 private val fcmToken: String?) : HeaderHandler {
    override fun onHeaderFetchComplete(headers: MutableMap<String, String>) {
        val data: HashMap<String, String> =  HashMap()
            data["new_verify"] = "true"
        // Only SSO accounts get the client id header; the null check keeps this line safe when no
        // user is set.
        if (IAMOAuth2SDKImpl.currentUserData != null && IAMOAuth2SDKImpl.currentUserData!!.isSSOAccount) {
            val cid: String = IAMConfig.getInstance().cid
            headers["X-Client-Id"] = cid
        }
        // The URL joins the current user's accounts base URL with the handshake id.
        val url =
            URLUtils.getActivationTokenForHandShakeUrl(IAMOAuth2SDKImpl.currentUserData!!.accountsBaseURL,handshakeId)
       // This branch keeps the blocking POST off the UI thread and still delivers the response on
       // Main.
       if (Util.isMainThread()){
           // Network call runs in the background, the result is delivered on the main thread
           GlobalScope.launch  (Dispatchers.IO){
               val mNetworkingInstance = NetworkingUtil.getInstance(sdk.mContext)
               val response =  mNetworkingInstance?.post(url, data, headers)
               withContext(Dispatchers.Main){
                   sdk.sendActivatedTokenToApp(fcmToken,handshakeId,response)
               }
           }
       }
        else {
           // Already off the main thread, so the POST blocks here and the SDK gets the response on
           // the calling thread.
           val mNetworkingInstance = NetworkingUtil.getInstance(sdk.mContext)
           val response =  mNetworkingInstance?.post(url, data, headers)
           sdk.sendActivatedTokenToApp(fcmToken,handshakeId,response)
       }
    }

    /**
     * The failure goes to the static token callback; if none is set, it is dropped.
     */
    override fun onHeaderFetchFailed(errorCode: IAMErrorCodes) {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(errorCode)
    }
}
