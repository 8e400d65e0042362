/*
 * Opens signed-in account web pages by trading the user's OAuth headers for a short-lived temp
 * token, then putting that token into a page URL. Each public entry point tells the callback that
 * fetching has started and builds a JSON body with an action and a redirect_uri. It then hands off
 * to a private launcher that runs getTempToken on Dispatchers.IO in GlobalScope and switches to
 * Main to open the page or report failure. Pages open in a Chrome custom tab, the caller's WebView
 * or a launched web view. The companion holds one shared instance, and the chrome-tab paths store
 * the callback in the global tokenCallback.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.content.Intent
import android.webkit.WebView

import com.zoho.accounts.zohoaccounts.IAMErrorCodes.OK
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDKImpl.Companion.currentUserData
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDKImpl.Companion.dbHelper
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDKImpl.Companion.tokenCallback
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil

import java.net.URI
import java.net.URLDecoder
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class WebSessionHandler {

    companion object{

        /**
         * Created on the first getInstance call and kept for the life of the process, so every
         * caller shares one handler.
         */
        private var mInstance:WebSessionHandler?=null

        fun getInstance():WebSessionHandler{
            if(mInstance==null){
                mInstance= WebSessionHandler()
            }
            return mInstance!!
        }
    }

    /**
     * Starts from the user's OAuth header map, adds X-Client-Id from IAMConfig, then adds the
     * common headers last, so a common header with the same key overwrites the earlier value.
     * mContext must be non-null because of the !! dereference.
     */
    private suspend fun getHeaderForTempToken(mContext: Context?, userData: UserData?): Map<String, String> {
        val headerParam = IAMOAuth2SDKImpl.getInstance(mContext!!).getNewHeader(userData)
        val configClientId = IAMConfig.getInstance().cid
        headerParam.put("X-Client-Id", configClientId)
        val commonHeader = Util.getHeaderParam(mContext)
        headerParam.putAll(commonHeader)
        return  headerParam
    }

    /**
     * The state is produced with -1 and sent as the redirect_uri query; getState later reads it
     * back out of the request body.
     */
    private fun getRedirectUrl(context: Context?): String{
        val state = IAMOAuth2SDK.getInstance(context).setAndGetStateForRedirection(context!!,-1)
        return IAMConfig.getInstance().redirectUrl + "?state=" + state
    }
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun getTempToken (mContext: Context?, userData: UserData, requestObject: JSONObject, shouldSaveTokeToDb: Boolean, state: String):IAMToken{
        val url = URLUtils.getTempTokenForPresentingWebPage(URLUtils.getBaseUrl(mContext, currentUserData))
        val jsonObject = JSONObject()
        jsonObject.put("token", requestObject)
        val iamOAuth2SDK = IAMOAuth2SDKImpl.getInstance(mContext!!)
        val headers: Map<String, String> = getHeaderForTempToken(mContext, userData)

        if (Util.isValidHeader(headers)) {
            val networkingSingleton = NetworkingUtil.getInstance(mContext)
            val response = networkingSingleton?.post(url, jsonObject.toString(), headers)
            val responseJson = response!!.response
            // Every condition must hold. A reply with a message but status_code "500" falls
            // through to temp_token_not_available.
            if (response.isSuccess && responseJson.has("message") && !responseJson.has("errors") && responseJson.optString("status_code") != "500") {
                val message = responseJson.optString("message")
                // The token is treated as valid for 4 minutes from now; for example, a call at
                // 10:00 stores an expiry timestamp for 10:04.
                val cal = Calendar.getInstance(Locale.ENGLISH)
                cal.add(Calendar.MINUTE, 4)
                // Only the reusable close-account flow saves the token, keyed by zuid together
                // with the state.
                if (shouldSaveTokeToDb) {
                    iamOAuth2SDK.addWebTempToken(userData.zuid, message, cal.timeInMillis, state)
                }
                return IAMToken(InternalIAMToken(message, "-1", state, cal.timeInMillis))
            } else {
                if (responseJson == null) {
                    val errorCodes = response.iamErrorCodes
                            ?: IAMErrorCodes.null_pointer_exception
                    errorCodes.trace = response.exception
                    return IAMToken(errorCodes)
                } else {
                    if (responseJson.has("errors")) {
                        // The server's message text is compared with the description of the error
                        // code to recognise a rejected redirect URL.
                        if (IAMErrorCodes.invalid_external_url.description == responseJson.optString("message")) {
                            IAMErrorCodes.invalid_external_url.trace = Throwable("Temp Token not available")
                            return IAMToken(IAMErrorCodes.invalid_external_url)
                        }
                    }
                }
            }
        } else {
            IAMErrorCodes.invalid_authtoken.trace = Throwable("Invalid header")
            return IAMToken(IAMErrorCodes.invalid_authtoken)
        }
        IAMErrorCodes.temp_token_not_available.trace = Throwable("Temp Token not available")
        return IAMToken(IAMErrorCodes.temp_token_not_available)
    }


    /**
     * For presenting web page
     */

    private fun getTempTokenAndGetUrlToOpenAuthorizedSession(mContext: Context?, userData: UserData, requestObject: JSONObject, callback: IAMTokenCallback?, webView: WebView?, additionalHttpHeaders: Map<String, String>?) {
        // The network call runs on IO. The page is opened on Main because WebView and activity
        // calls must run on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            val state = getState(requestObject)
            val token = getTempToken(mContext, userData, requestObject, false, state)
           withContext(Dispatchers.Main){
               openWebSessionUrlWithTempToken(mContext, token, callback, webView, additionalHttpHeaders)
           }

        }


    }

    /**
     * For secondary mail addition and close account
     */

    private fun getTempTokenAndOpenAuthorizedSession(mContext: Context?, userData: UserData, requestObject: JSONObject, endPointForWebSession: String, callback: IAMTokenCallback?, shouldForceFetchToken: Boolean, extraParams: HashMap<String, String>? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            // A stored "TT" token that is still valid is reused and no request is made, unless the
            // caller forces a fresh fetch.
            val tempToken = getWebAccessToken(userData.zuid)
            if (Util.isValidToken(tempToken) && !shouldForceFetchToken) {
                withContext(Dispatchers.Main){
                    openAuthorizedWebSession(mContext,endPointForWebSession, IAMToken(tempToken), callback, extraParams)
                }
            } else {
                val state = getState(requestObject)
                // A forced fetch is not saved, so it never replaces the stored token that the
                // non-forced path reuses.
                val shouldSaveTokeToDb = !shouldForceFetchToken
                val token = getTempToken(mContext, userData, requestObject, shouldSaveTokeToDb, state)
               withContext(Dispatchers.Main){
                   openAuthorizedWebSession( mContext,endPointForWebSession,  token, callback, extraParams)
               }

            }
        }


    }

    /**
     * For reauth
     */

    private fun getTempTokenAndOpenReAuthAuthorizedSession(mContext: Context?, userData: UserData, requestObject: JSONObject, endPointForWebSession: String, callback: IAMTokenCallback?, actionId: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            val state = getState(requestObject)
            val token = getTempToken(mContext, userData, requestObject, false, state)
            withContext(Dispatchers.Main){
                openAuthorizedWebSessionReAuth(mContext, endPointForWebSession, actionId, token, callback)
            }
        }
    }


    /**
     * Reads the token saved under type "TT" for this user. dbHelper must already be initialised,
     * because of the !! dereference.
     */
    private fun getWebAccessToken(zuid: String): InternalIAMToken? {
        return dbHelper!!.getToken(zuid, "TT")
    }

    /**
     * On success, the callback goes into the shared tokenCallback before the tab opens. On
     * failure, the callback only receives the status, and no page opens.
     */
    internal fun openAuthorizedWebSession(mContext: Context?, endPoint:String,iamToken: IAMToken, callback: IAMTokenCallback?, extraParams: HashMap<String, String>?) {

        if (OK == iamToken.status) {
            tokenCallback = callback
            val url = URLUtils.getOpenWebPageURL(URLUtils.getBaseUrl(mContext, currentUserData), iamToken.token,endPoint, extraParams)
            openChromeTab(mContext, url)
        } else {
            if (callback != null) {
                callback.onTokenFetchFailed(iamToken.status)
            }
        }
    }

    internal fun openAuthorizedWebSessionReAuth(mContext: Context?, endPoint:String,actionId:String?, iamToken: IAMToken, callback: IAMTokenCallback?) {
        // The reauth page URL always carries hide_change=true, whether or not the token fetch
        // succeeded.
        var extraParams= HashMap<String, String>()
        extraParams.put("hide_change","true")
        if (OK == iamToken.status) {
            tokenCallback = callback
            val url = URLUtils.getOpenReAuthPageURL(URLUtils.getBaseUrl(mContext, currentUserData), iamToken.token,actionId,endPoint, extraParams)
            openChromeTab(mContext, url)
        } else {
            if (callback != null) {
                callback.onTokenFetchFailed(iamToken.status)
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Starting an
     * activity from a non-Activity context requires this flag.
     */
    private fun openChromeTab(mContext: Context?, url: String) {
        val intent = Intent(mContext, ChromeTabActivity::class.java)
        intent.putExtra("com.zoho.accounts.url", url)
        intent.putExtra("com.zoho.accounts.url.state.parameter", false)
        intent.putExtra("com.zoho.accounts.color", IAMConfig.getInstance().chromeTabColor)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ChromeTabUtil().startActivityOfChromeTab(intent, mContext)
    }

    fun getState(jsonObject: JSONObject): String {
        val url = jsonObject.optString("redirect_uri") ?: return ""
        val query = URI(url).query ?: return ""
        return URLDecoder.decode(query.substringAfter("state=", ""), "UTF-8")
    }

    /**
     * On success, the callback hears onTokenFetchComplete before the page loads. The builder is
     * also switched to show the custom web view. If a WebView is given, the URL loads there, with
     * the extra headers when they are provided. Otherwise a web view is launched with -1.
     */
    internal fun openWebSessionUrlWithTempToken(mContext: Context?, iamToken: IAMToken, callback: IAMTokenCallback?, webView: WebView?, additionalHttpHeaders: Map<String, String>?) {

        if (OK == iamToken.status) {
            if (callback != null) {
                callback.onTokenFetchComplete(iamToken)
            }
            val url = URLUtils.getWebPageUrlWithTempToken(URLUtils.getBaseUrl(mContext, currentUserData), iamToken.token)

            IAMConfig.Builder.getBuilder().shouldShowCustomWebView(true)

            if (webView != null) {
                if (additionalHttpHeaders != null) {
                    webView.loadUrl(url, additionalHttpHeaders)
                    return
                }
                webView.loadUrl(url)
            } else {
                ChromeTabUtil().launchWebView(mContext, url, -1)
            }

        } else {
            if (callback != null) {
                callback.onTokenFetchFailed(iamToken.status)
            }
        }
    }

    /**
     * The action comes from extraParams, and the same map is passed into the page URL. Passing
     * true forces a fresh token that is neither taken from nor saved to the database.
     */
    fun addSecondaryEmail(context: Context?,userData:UserData,callback: IAMTokenCallback, extraParams: HashMap<String, String>){

        callback.onTokenFetchInitiated()
        val mRequestBody = JSONObject()
        mRequestBody.put("redirect_uri",  getRedirectUrl(context))
        mRequestBody.put("action", extraParams["action"])
        val endPointForWebSession=URLUtils.getAddSecondaryMailURL()
        getTempTokenAndOpenAuthorizedSession(context,userData,mRequestBody,endPointForWebSession,callback, true, extraParams)
    }

    /**
     * The callback is optional here. The reauth token is always fetched fresh and never stored,
     * and actionId is passed through into the reauth page URL.
     */
    fun callReAuth(context: Context?,userData:UserData,actionId:String?,callback: IAMTokenCallback?){

        callback?.onTokenFetchInitiated()
        val mRequestBody = JSONObject()
        mRequestBody.put("action", "reauth")
        mRequestBody.put("redirect_uri", getRedirectUrl(context))
        val endPointForWebSession=URLUtils.getReAuthURL()
        getTempTokenAndOpenReAuthAuthorizedSession(context,userData,mRequestBody, endPointForWebSession,callback,actionId)
    }


    /**
     * Passing false lets close-account reuse a still-valid stored token, or fetch one and save it
     * for later calls.
     */
    fun closeAccount(context: Context?,userData:UserData,callback: IAMTokenCallback?){

        callback?.onTokenFetchInitiated()
        val mRequestBody = JSONObject()
        mRequestBody.put("action", "close_account")
        mRequestBody.put("redirect_uri", getRedirectUrl(context))
        val endPointForWebSession= URLUtils.getCloseAccountURL()
        getTempTokenAndOpenAuthorizedSession(context,userData,mRequestBody,endPointForWebSession,callback, false)
    }

    /**
     * The caller's own url becomes the redirect_uri, so the state that getState extracts comes
     * from that url rather than from setAndGetStateForRedirection.
     */
    fun getAuthorisedWebSession(context: Context?,userData:UserData,url:String,callback: IAMTokenCallback?,webView: WebView?,additionalHttpHeaders: Map<String,String>?){
        callback?.onTokenFetchInitiated()
        val requestBody = JSONObject()
        requestBody.put("action", "websession")
        requestBody.put("redirect_uri", url)
        getTempTokenAndGetUrlToOpenAuthorizedSession(context,userData,requestBody,callback,webView,additionalHttpHeaders)
    }

}
