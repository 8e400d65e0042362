/*
 * Sends survey API calls through request helpers and routes their results back to a caller's
 * SurveyRequestCallbacks. On the plain path, sendRequest fetches auth headers through TokenFetcher
 * and hands them to dispatchRequest. When EncryptionHelper.isEnabled is set, sendRequest instead
 * swaps the query for an encrypted token on an IO coroutine and continues through sendWafRequest
 * and executeWafRequest, which add two waf headers. Both paths store the caller's callback in
 * viewApiResponseListener and pass this object as the ResponseCallback, so onSuccess and onError
 * report to whichever callback was stored last. Responses flagged as an invalid ticket or an
 * unauthorized code start reauthentication, and if the session has expired every queued request is
 * cancelled and the session is cleared.
 */
package app.survey.network

import android.webkit.CookieManager
import app.analytics.EncryptionHelper
import app.auth.ContextHelper
import app.auth.ReauthCallback
import app.auth.TokenFetcher
import app.logging.CookieUtils
import app.logging.NetworkChecker
import app.logging.SurveyHelper
import res.StringIds
import app.session.SessionHelper
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.constants.APIConstants
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ApiRequestSender : SurveyNetwork, ResponseCallback {

    /**
     * Set by dispatchRequest and executeWafRequest just before a request is sent, and read by
     * onSuccess and onError. With overlapping requests, each response therefore goes to the
     * callback of the most recent send. If neither method has run yet, reading this field throws,
     * and the catch blocks in onSuccess and onError swallow that exception.
     */
    lateinit var viewApiResponseListener: SurveyRequestCallbacks

    fun cancelAllRequests() {
        // The filter accepts every request, so all requests in the shared queue are cancelled, not
        // just the ones sent from this class.
        ZSurveyDelegate.getInstance().getRequestQueue().cancelAll(RequestQueue.RequestFilter { true })
    }

    fun sendRequest(
        method: Int,
        requestCode: Int,
        url: String?,
        requestTag: String,
        array: JSONArray?,
        obj: JSONObject?,
        callback: SurveyRequestCallbacks
    ) {
        try {
            val (useUrl, useParams) = splitUrlQuery(url!!)
            val context = ZSurveyDelegate.getInstance()
            // The key is derived from the full URL, query included, not from the split base URL.
            val key = EncryptionHelper.getKey(url)
            val helper = EncryptionHelper(context, key)

            // With encryption on, the query is exchanged for an encrypted token and sent through sendWafRequest
            if (EncryptionHelper.isEnabled) {
                // Kept as a lambda so that both the missing-token branch and the coroutine's
                // exception handler post the same failure to the main thread.
                val reportGenericError = {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onApiCallFailure(requestTag, true, StringResources.getStringResource(StringIds.genericError))
                    }
                }
                // Runs off the main thread. Exceptions thrown inside this block go to its
                // exception handler, which reports a generic error on the main thread.
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
                    e.printStackTrace()
                    reportGenericError()
                }) {
                    val tokenResult = helper.getTokenResult(useParams)
                    // If the token or the header is null, nothing is sent and the callback gets a
                    // generic error.
                    if (tokenResult?.getToken() != null && tokenResult.getHeader() != null) {
                        val urlWithToken = if (useParams != "") "${useUrl}?${tokenResult.getToken()}" else url
                        val wafId = helper.getWafId()
                        // This call runs on the IO coroutine, so any "Invalid URL" or no-network
                        // callback raised inside sendWafRequest also arrives on that thread rather
                        // than on main.
                        sendWafRequest(
                            method,
                            requestCode,
                            urlWithToken,
                            requestTag,
                            array,
                            obj,
                            callback,
                            tokenResult.getHeader()!!,
                            wafId!!
                        )
                    } else {
                        reportGenericError()
                    }
                    print(tokenResult)
                }
            } else {
                // An empty URL is reported as an error, and being offline only calls
                // onNoNetworkFound. Both return before any token fetch.
                if (url.isEmpty() || !NetworkChecker.isConnected(context)) {
                    if (url.isEmpty()) {
                        callback.onApiCallFailure(requestTag, true, "Invalid URL")
                    } else {
                        callback.onNoNetworkFound(requestTag)
                    }
                    return
                }
                val iamContext = ZSurveyDelegate.getInstance()
                // TokenFetcher reports one of three outcomes. Headers may be ready, the token
                // fetch may fail with an error code, or the ticket may be invalid. In the
                // invalid-ticket case only the session is cleared, and the caller gets no failure
                // callback from here.
                TokenFetcher.fetch(
                    context = iamContext,
                    onReady = { headers ->
                        dispatchRequest(callback, requestTag, url, method, requestCode, array, obj, headers)
                    },
                    onTokenError = { error ->
                        onTokenFetchFailed(callback, requestTag, error)
                    },
                    onInvalidTicketError = { clearSessionOnFailure() }
                )
            }
        } catch (e: Exception) {
            // Any exception thrown synchronously in this method, such as the one from a null url,
            // ends in a generic failure for the caller.
            e.printStackTrace()
            callback.onApiCallFailure(requestTag, true, StringResources.getStringResource(StringIds.genericError))
        }
    }

    /**
     * Builds the header map for the plain path and sends the request through the sender that
     * matches method. Because this object is passed as the response callback, results come back
     * through onSuccess and onError.
     */
    private fun dispatchRequest(
        callback: SurveyRequestCallbacks,
        tag: String,
        url: String,
        method: Int,
        requestCode: Int,
        array: JSONArray?,
        obj: JSONObject?,
        headers: HashMap<String, String>
    ) {
        // The field has to be set before the request is queued, because the response handlers read
        // it.
        viewApiResponseListener = callback
        viewApiResponseListener.onApiCallInitiated(tag)
        val allHeaders = HashMap<String, String>()
        val context = ZSurveyDelegate.getContext()
        // The TokenFetcher headers are copied only when ContextHelper.isAllowedUrl accepts the
        // URL. Otherwise the request carries at most the cookie and user-agent headers.
        if (ContextHelper.isAllowedUrl(context, url)) {
            allHeaders.putAll(headers)
        }
        val cookieManager = CookieManager.getInstance()
        val cookie = cookieManager.getCookie(url)
        if (cookie != null) {
            // Forwards the WebView cookie stored for this URL, if there is one.
            allHeaders["Cookie"] = cookie
        }
        val userAgent = SurveyHelper.buildUserAgent(ZSurveyDelegate.getInstance())
        if (userAgent != null) {
            allHeaders["User-agent"] = userAgent
        }
        CookieUtils.acceptCookies(url)
        // A method value that matches none of the three constants sends nothing, even though
        // onApiCallInitiated has already fired.
        when (method) {
            APIConstants.JSON_STRING_REQUEST -> sendGetRequest(requestCode, url, tag, allHeaders, this)
            APIConstants.JSON_ARRAY_REQUEST -> sendArrayRequest(requestCode, url, tag, array, allHeaders, this)
            APIConstants.JSON_OBJECT_REQUEST -> {
                // Object requests whose URL contains "templates/" get the header x-accept-content
                // set to "mini".
                if (url.contains("templates/")) {
                    allHeaders["x-accept-content"] = "mini"
                }
                sendObjectRequest(requestCode, url, tag, obj, allHeaders, this)
            }
        }
    }

    private fun onTokenFetchFailed(callback: SurveyRequestCallbacks, tag: String, error: IAMErrorCodes?) {
        // A null error code falls back to the fixed text "Token Fetch Failed".
        val description = error?.getDescription() ?: "Token Fetch Failed"
        callback.onApiCallFailure(tag, true, description)
    }

    private fun clearSessionOnFailure() {
        SessionHelper.clearSession()
    }

    /**
     * Second stage of the encrypted path. It performs the same URL, connectivity and token checks
     * as the plain path, then carries the encrypted-key header and the waf id through to
     * executeWafRequest.
     */
    fun sendWafRequest(
        method: Int,
        requestCode: Int,
        url: String?,
        requestTag: String,
        array: JSONArray?,
        obj: JSONObject?,
        callback: SurveyRequestCallbacks,
        header: String,
        waf_encryption_id: String
    ) {
        try {
            // A null or empty URL is reported as invalid. When offline, only onNoNetworkFound is
            // called and nothing is sent.
            if (url == null || url.isEmpty() || !NetworkChecker.isConnected(ZSurveyDelegate.getInstance())) {
                if (url == null || url.isEmpty()) {
                    callback.onApiCallFailure(requestTag, true, "Invalid URL")
                } else {
                    callback.onNoNetworkFound(requestTag)
                }
                return
            }
            val context = ZSurveyDelegate.getInstance()
            // Handles the same three TokenFetcher outcomes as sendRequest, with an invalid ticket
            // again only clearing the session.
            TokenFetcher.fetch(
                context = context,
                onReady = { headers ->
                    executeWafRequest(callback, requestTag, url, waf_encryption_id, header, method, requestCode, array, obj, headers)
                },
                onTokenError = { error ->
                    onWafTokenFetchFailed(callback, requestTag, error)
                },
                onInvalidTicketError = { clearWafSessionOnFailure() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onApiCallFailure(requestTag, true, StringResources.getStringResource(StringIds.genericError))
        }
    }

    /**
     * Assembles the same headers as dispatchRequest, then adds the waf id and key before sending
     * the request.
     */
    private fun executeWafRequest(
        callback: SurveyRequestCallbacks,
        tag: String,
        url: String,
        wafId: String,
        header: String,
        method: Int,
        requestCode: Int,
        array: JSONArray?,
        obj: JSONObject?,
        headers: HashMap<String, String>
    ) {
        viewApiResponseListener = callback
        viewApiResponseListener.onApiCallInitiated(tag)
        val allHeaders = HashMap<String, String>()
        val context = ZSurveyDelegate.getContext()
        if (ContextHelper.isAllowedUrl(context, url)) {
            allHeaders.putAll(headers)
        }
        val cookieManager = CookieManager.getInstance()
        val cookie = cookieManager.getCookie(url)
        if (cookie != null) {
            allHeaders["Cookie"] = cookie
        }
        val userAgent = SurveyHelper.buildUserAgent(ZSurveyDelegate.getInstance())
        if (userAgent != null) {
            allHeaders["User-agent"] = userAgent
        }
        // These two headers are written after the TokenFetcher headers are copied in, so they
        // replace any entries with the same names.
        allHeaders["waf-encryption-id"] = wafId
        allHeaders["waf-encryption-key"] = header
        CookieUtils.acceptCookies(url)
        when (method) {
            APIConstants.JSON_STRING_REQUEST -> sendGetRequest(requestCode, url, tag, allHeaders, this)
            APIConstants.JSON_ARRAY_REQUEST -> sendArrayRequest(requestCode, url, tag, array, allHeaders, this)
            APIConstants.JSON_OBJECT_REQUEST -> {
                if (url.contains("templates/")) {
                    allHeaders["x-accept-content"] = "mini"
                }
                sendObjectRequest(requestCode, url, tag, obj, allHeaders, this)
            }
        }
    }

    private fun onWafTokenFetchFailed(callback: SurveyRequestCallbacks, tag: String, error: IAMErrorCodes?) {
        // A null error code falls back to the fixed text "Token Fetch Failed".
        val description = error?.getDescription() ?: "Token Fetch Failed"
        callback.onApiCallFailure(tag, true, description)
    }

    private fun clearWafSessionOnFailure() {
        SessionHelper.clearSession()
    }

    /** Splits a URL into the part before the first "?" and the query after it. */
    fun splitUrlQuery(url: String): Pair<String, String> {
        // Splitting with limit 2 keeps any later "?" inside the query, so "a?b?c" becomes ("a",
        // "b?c").
        return if (url.contains("?")) {
            val parts = url.split("?", limit = 2)
            parts[0] to parts[1]
        } else {
            url to ""
        }
    }

    /**
     * Reports termination first, then branches on the runtime type of the response.
     */
    override fun onSuccess(tag: String, response: Any?) {
        try {
            viewApiResponseListener.onApiCallTerminated(tag)
            // After this generic failure none of the type checks below match, so nothing further
            // is reported for a null response.
            if (response == null) {
                viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.genericError))
            }
            if (response is String) {
                // A string body carrying an invalid-ticket error starts reauthentication instead
                // of reporting success. If the session has expired, all requests are cancelled and
                // the session is cleared. If reauthentication fails, the caller gets a generic
                // failure.
                if (ErrorUtils.isInvalidTicketBody(response)) {
                    val context = ZSurveyDelegate.getContext()
                    ContextHelper.reauthenticate(context, object : ReauthCallback {
                        override fun onSessionExpired() {
                            cancelAllRequests()
                            SessionHelper.clearSession()
                        }

                        override fun onReauthFailed() {
                            viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.genericError))
                        }
                    })
                } else {
                    viewApiResponseListener.onApiCallSuccess(tag, response)
                }
            } else if (response is JSONObject) {
                // JSON object responses get the same invalid-ticket handling as string bodies,
                // using the object-based check.
                if (ErrorUtils.hasInvalidTicketError(response)) {
                    val context = ZSurveyDelegate.getContext()
                    ContextHelper.reauthenticate(context, object : ReauthCallback {
                        override fun onSessionExpired() {
                            cancelAllRequests()
                            SessionHelper.clearSession()
                        }

                        override fun onReauthFailed() {
                            viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.genericError))
                        }
                    })
                } else {
                    viewApiResponseListener.onApiCallSuccess(tag, response)
                }
            } else if (response is JSONArray) {
                // An empty array is reported as a failure with the emptyResponse string. A
                // response of any type other than String, JSONObject or JSONArray gets only
                // onApiCallTerminated.
                if (response.length() > 0) {
                    viewApiResponseListener.onApiCallSuccess(tag, response)
                } else {
                    viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.emptyResponse))
                }
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so the caller may have received onApiCallTerminated
            // with no later success or failure.
            e.printStackTrace()
        }
    }

    override fun onError(tag: String, error: VolleyError?) {
        try {
            viewApiResponseListener.onApiCallTerminated(tag)
            if (error == null) {
                viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.genericError))
            }
            // The checks run in a fixed order: unauthorized, then retryable, then forbidden, then
            // not-allowed. A code matching an earlier check never reaches the later ones. The
            // failure message is looked up from StringResources by this code.
            val errorCode = ErrorUtils.getErrorCode(error)
            if (ErrorUtils.isUnauthorizedCode(errorCode)) {
                ContextHelper.reauthenticate(ZSurveyDelegate.getContext(), object : ReauthCallback {
                    override fun onSessionExpired() {
                        cancelAllRequests()
                        SessionHelper.clearSession()
                    }

                    override fun onReauthFailed() {
                        viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(StringIds.genericError))
                    }
                })
            } else if (ErrorUtils.isRetryableStatus(errorCode)) {
                // For retryable statuses the view is first told to show offline data, and the
                // failure that follows passes false as its second argument.
                viewApiResponseListener.onShowOfflineData(tag)
                viewApiResponseListener.onApiCallFailure(tag, false, StringResources.getStringResource(errorCode))
            } else if (ErrorUtils.isForbiddenCode(errorCode)) {
                // Forbidden codes notify the view of a permission denial before reporting a
                // failure with false as the second argument.
                viewApiResponseListener.onPermissionDenied(tag)
                viewApiResponseListener.onApiCallFailure(tag, false, StringResources.getStringResource(errorCode))
            } else if (ErrorUtils.isNotAllowedCode(errorCode)) {
                // Not-allowed codes notify the view of a restricted feature, then report a failure
                // with false as the second argument.
                viewApiResponseListener.onFeatureRestricted(tag)
                viewApiResponseListener.onApiCallFailure(tag, false, StringResources.getStringResource(errorCode))
            } else {
                // All other codes report a failure with true as the second argument, the same
                // value used for generic and invalid-URL failures elsewhere in this class.
                viewApiResponseListener.onApiCallFailure(tag, true, StringResources.getStringResource(errorCode))
            }
        } catch (e: Exception) {
            // As in onSuccess, any exception here is only printed, and the caller receives no
            // further callback.
            e.printStackTrace()
        }
    }
}
