/*
 * Sends the app's API calls through Volley and turns each result into ViewApiResponseListener
 * callbacks. doApiRequest splits the URL into base and query. With encryption on, it hands off to
 * an IO coroutine that encrypts the query and calls doEncrypAPiRequest; otherwise it checks the
 * URL and network itself. Both paths fetch an access token, build headers, store the caller's
 * listener in viewApiResponseListener and queue a string, array or object request with this
 * manager as the Volley listener. onSuccess and onFailure then read that shared field, so a result
 * goes to whichever listener was stored most recently.
 */
package com.zoho.survey.util.Volley

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import com.android.volley.VolleyError
import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.login.AuthenticationUtils
import com.zoho.survey.activity.survey.ZIAMCryptWrapper
import com.zoho.survey.authentication.IamAccessTokenGenerator
import com.zoho.survey.authentication.IamLogoutListener
import com.zoho.survey.authentication.checkIfDomainIsValid
import com.zoho.survey.authentication.logOutAndRemoveUser
import com.zoho.survey.util.common.ApiUtils
import com.zoho.survey.util.common.CookieUtils
import com.zoho.survey.util.common.NetworkUtils
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Looks up a string resource through the application context of the ZSurveyDelegate instance.
 */
fun getStringFromResource(id: Int): String {
    return ZSurveyDelegate.getInstance().applicationContext.getString(id)
}

/**
 * Implements VolleyRequestListener so it can pass itself to the request helpers and receive every
 * response itself.
 */
class ApiRequestManager : VolleyRequest, VolleyRequestListener {

	/**
	 * Set inside each token callback right before its request is queued, and overwritten by the
	 * next one; onSuccess and onFailure report to whatever it holds when the response arrives.
	 */
	lateinit var viewApiResponseListener : ViewApiResponseListener

	/**
	 * The predicate is true for every request, so this cancels everything in the app-wide queue,
	 * not only requests started here.
	 */
	fun cancelAllRequest() {
		ZSurveyDelegate.getInstance().requestQueue.cancelAll { true }
	}

	override fun onSuccess(tag: String, response: Any?) {
		try {
			// Terminated is reported first for every response type, before any success or failure
			// callback.
			viewApiResponseListener.onApiCallTerminated(tag)
			// A null response reports a failure but does not return; it then matches no branch of
			// the when below, so nothing more is sent.
			if(response == null) {
				viewApiResponseListener.onApiCallFailure(tag, true, R.string.something_went_wrong.getStringFromResource())
			}
			when {
				response is String -> {
					// A String body can still carry a bad-ticket error; in that case the user is
					// logged out instead of getting a success callback.
					if (VolleyErrorHandler.isBadTicketError(response)) {
						val context: Context = ZSurveyDelegate.getContext()
						// On logout success, all queued requests are cancelled and local data is
						// cleared, and the caller's listener gets no further callback; on logout
						// failure it gets a generic failure.
						logOutAndRemoveUser(context, object : IamLogoutListener {
							override fun onLogOutSuccess() {
								cancelAllRequest()
								AuthenticationUtils.clearDataAndLogout()
							}

							override fun onLogOutFailed() {
								viewApiResponseListener.onApiCallFailure(tag, true, R.string.something_went_wrong.getStringFromResource())
							}
						})
					} else {
						viewApiResponseListener.onApiCallSuccess(tag, response)
					}
				}
				response is JSONObject -> {
					if (VolleyErrorHandler.isBadTicketError(response)) {
						logOutAndRemoveUser(ZSurveyDelegate.getContext(), object : IamLogoutListener {
							override fun onLogOutSuccess() {
								cancelAllRequest()
								AuthenticationUtils.clearDataAndLogout()
							}

							override fun onLogOutFailed() {
								viewApiResponseListener.onApiCallFailure(tag, true, R.string.something_went_wrong.getStringFromResource())
							}
						})
					} else {
						viewApiResponseListener.onApiCallSuccess(tag, response)
					}
				}
				// An empty array counts as a failure with the no_responses_found message: [] gives
				// onApiCallFailure, while [{}] gives onApiCallSuccess.
				response is JSONArray -> {
					if (response.length() > 0) {
						viewApiResponseListener.onApiCallSuccess(tag, response)
					} else {
						viewApiResponseListener.onApiCallFailure(tag, true, R.string.no_responses_found.getStringFromResource())

					}
				}
				else -> {

				}
			}
		} catch (e:Exception) {
			// Exceptions thrown by listener callbacks are printed and dropped; the caller gets no
			// failure for them.
			e.printStackTrace()
		}
	}

	override fun onFailure(tag: String, volleyError: VolleyError?) {
		try {
			viewApiResponseListener.onApiCallTerminated(tag)
			// As in onSuccess, a null error reports a failure and then carries on, passing null to
			// getErrorMessage.
			if(volleyError == null) {
				viewApiResponseListener.onApiCallFailure(tag, true, R.string.something_went_wrong.getStringFromResource())
			}
			val errMsg = VolleyErrorHandler.getErrorMessage(volleyError)
			// Order matters here. A bad ticket is checked first and logs the user out. The
			// offline, permission and feature cases call their own hook and then report with
			// isUnKnownError false. Any other message is reported as an unknown error.
			when{
				VolleyErrorHandler.isBadTicketError(errMsg) -> {
					logOutAndRemoveUser(ZSurveyDelegate.getContext(), object : IamLogoutListener {
						override fun onLogOutSuccess() {
							cancelAllRequest()
							AuthenticationUtils.clearDataAndLogout()
						}

						override fun onLogOutFailed() {
							viewApiResponseListener.onApiCallFailure(tag, true, R.string.something_went_wrong.getStringFromResource())
						}
					})
				}
				VolleyErrorHandler.canShowOfflineData(errMsg) -> {
					viewApiResponseListener.onShowOfflineData(tag)
					viewApiResponseListener.onApiCallFailure(tag, false, errMsg.getStringFromResource())
				}
				VolleyErrorHandler.isPermissionDenied(errMsg) -> {
					viewApiResponseListener.onPermissionDenied(tag)
					viewApiResponseListener.onApiCallFailure(tag, false, errMsg.getStringFromResource())
				}
				VolleyErrorHandler.isFeatureRestrictionError(errMsg) -> {
					viewApiResponseListener.onFeatureRestricted(tag)
					viewApiResponseListener.onApiCallFailure(tag, false, errMsg.getStringFromResource())
				}
				else -> {
					viewApiResponseListener.onApiCallFailure(tag, true, errMsg.getStringFromResource())
				}
			}
		} catch (e:Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Splits at the first question mark only, because of limit = 2: "a/b?x=1&y=?" gives ("a/b",
	 * "x=1&y=?"), "a/b" gives ("a/b", "") and "a/b?" gives ("a/b", "").
	 */
	fun splitUrlAndQuery(url: String): Pair<String, String> {
		return if (url.contains("?")) {
			val list: List<String> = url.split("?", limit = 2)
			Pair(list[0], list[1])
		} else {
			Pair(url, "")
		}
	}

	/**
	 * requestType picks the request: 1001 is a string request, 1002 a JSON array request using
	 * jsonArrayBody, and 1003 a JSON object request using jsonObjectBody. Any other code queues
	 * nothing after onApiCallInitiated. A null url throws at url!! and is caught below as a
	 * generic failure.
	 */
	fun doApiRequest(requestType:Int, method:Int, url:String?, requestTag:String, jsonArrayBody:JSONArray? = null, jsonObjectBody:JSONObject? = null, callback: ViewApiResponseListener) {

		try {
				val (baseUrl, queryString) = splitUrlAndQuery(url!!)
				// The wrapper is built for the URL's host even when encryption is off, so an
				// exception here also ends in the outer catch.
				val ziamCrypt = ZIAMCryptWrapper(ZSurveyDelegate.getInstance() as Context, host = ZIAMCryptWrapper.getHost(url))
				// With encryption on, the request is sent from an IO coroutine and this method
				// returns first. If encryption gives no body or no header, nothing is sent and a
				// failure is reported.
				if (ZIAMCryptWrapper.getEncryptionEnabledStatus()) {
					// The query string is encrypted off the main thread and the request is then sent with the WAF headers
					CoroutineScope(Dispatchers.IO).launch {
						try {
						val encryptedData = ziamCrypt.encryptQueryString(queryString)
						Log.d("Encrypted Data = ", "Encrypted data: $encryptedData")
						if (encryptedData?.body != null && encryptedData.header != null){

							val encryptedUrl = if (queryString != "")
								"$baseUrl?${encryptedData.body}"
							else
								url

							Log.d("Encrypted Data = ", "Encrypted data: ${encryptedData.body}")
							Log.d("Encrypted Data = ", "Encrypted data: ${encryptedData.header}")

							// getWafId()!! throws if no id is available; the catch below turns
							// that into a generic failure.
							val waf_encryption_id = ziamCrypt.getWafId()!!
							Log.d("Encrypted Data = ", "Encrypted data: $waf_encryption_id")
							Log.d("Encrypted Data = ", "Encrypted data: $encryptedUrl")

							// On this path, the empty-URL and network checks run inside
							// doEncrypAPiRequest, after encryption is done.
							doEncrypAPiRequest(
								requestType, method, encryptedUrl, requestTag,
								jsonArrayBody, jsonObjectBody,
								callback,
								header=encryptedData.header, waf_encryption_id = ziamCrypt.getWafId()!!)

						} else {
							// This failure, and the one in the catch below, is delivered on an IO
							// thread, not the main thread.
							callback.onApiCallFailure(requestTag, true, R.string.something_went_wrong.getStringFromResource())
						}
						
						print(encryptedData)
						} catch (e: Exception) {
							e.printStackTrace()
							callback.onApiCallFailure(requestTag, true, R.string.something_went_wrong.getStringFromResource())
						}
					}
				} else {
					// Without encryption, the URL and connectivity are checked before any token is
					// fetched; a missing network goes to onNoNetWorkFound, not onApiCallFailure.
					if (url.isEmpty()) {
						callback.onApiCallFailure(requestTag, true, "Invalid URL")
					} else {
						if (!NetworkUtils.haveNetworkConnection(ZSurveyDelegate.getInstance() as Context)) {
							callback.onNoNetWorkFound(requestTag)
						} else {
							// The token arrives through a callback, and the request is only built
							// inside getAccessToken. getAuthError reports the error description or
							// "Token Fetch Failed", and terminateUser clears data and logs out.
							IamAccessTokenGenerator.initiateApiCall(
								ZSurveyDelegate.getInstance() as Context,
								getAccessToken = { accessToken ->

									viewApiResponseListener = callback
									viewApiResponseListener.onApiCallInitiated(requestTag)
									val volleyHeader = HashMap<String, String>()
									if(ZSurveyDelegate.getContext().checkIfDomainIsValid(url)) {
										// The token is added only for URLs that pass
										// checkIfDomainIsValid; other hosts get no Authorization
										// header.
										volleyHeader["Authorization"] = accessToken
									}
									val cookie = CookieManager.getInstance().getCookie(url)
									if (cookie != null) {
										// Cookies stored in the WebView CookieManager for this URL
										// are sent with the request.
										volleyHeader["Cookie"] = cookie
									}
									ApiUtils.getUserAgent(ZSurveyDelegate.getInstance() as Context)?.let {
										volleyHeader["User-agent"] = it
									}
									CookieUtils.customizeCookie(url)

									when (requestType) {
										1001 -> {
											// Passing this routes the result to onSuccess or
											// onFailure, which forward it to
											// viewApiResponseListener.
											doStringRequest(
												method,
												url,
												requestTag,
												volleyHeader,
												this as VolleyRequestListener
											)
										}
										1002 -> {
											doJsonArrayRequest(
												method,
												url,
												requestTag,
												jsonArrayBody,
												volleyHeader,
												this as VolleyRequestListener
											)
										}
										1003 -> {
											if(url.contains("templates/")) {
												// Only JSON object requests whose URL contains
												// templates/ get this header.
												volleyHeader["x-accept-content"] = "mini"
											}
											doJsonObjectRequest(
												method,
												url,
												requestTag,
												jsonObjectBody,
												volleyHeader,
												this as VolleyRequestListener
											)
										}
									}
								},
								getAuthError = {
									callback.onApiCallFailure(
										requestTag,
										true,
										it?.description ?: "Token Fetch Failed"
									)
								},
								terminateUser = { AuthenticationUtils.clearDataAndLogout() }
							)
						}
					}
				}
		} catch (e:Exception) {
			e.printStackTrace()
			// Covers synchronous failures only, such as a null url; errors inside the coroutine
			// are caught there.
			callback.onApiCallFailure(requestTag, true, R.string.something_went_wrong.getStringFromResource())
		}
	}

	/**
	 * Follows the same flow as the unencrypted branch of doApiRequest, with url already carrying
	 * the encrypted query. It also adds the waf-encryption-id and waf-encryption-key headers,
	 * filled from the WAF id and the encrypted header.
	 */
	fun doEncrypAPiRequest(
		requestType: Int, method: Int, url: String?, requestTag: String,
		jsonArrayBody: JSONArray? = null, jsonObjectBody: JSONObject? = null,
		callback: ViewApiResponseListener, header: String, waf_encryption_id: String) {
		try {
			// isNullOrEmpty also smart-casts url to String for the rest of the method.
			if (url.isNullOrEmpty()) {
				callback.onApiCallFailure(requestTag, true, "Invalid URL")
			} else {
				if (!NetworkUtils.haveNetworkConnection(ZSurveyDelegate.getInstance() as Context)) {
					callback.onNoNetWorkFound(requestTag)
				} else {
					ZSurveyDelegate.getInstance()
					IamAccessTokenGenerator.initiateApiCall(
						ZSurveyDelegate.getInstance() as Context,
						getAccessToken = { accessToken ->
							viewApiResponseListener = callback
							viewApiResponseListener.onApiCallInitiated(requestTag)
							val volleyHeader = java.util.HashMap<String, String>()
							if (ZSurveyDelegate.getContext().checkIfDomainIsValid(url))
								volleyHeader["Authorization"] = accessToken
							val cookie = CookieManager.getInstance().getCookie(url)
							if (cookie != null) {
								volleyHeader["Cookie"] = cookie
							}
							ApiUtils.getUserAgent(ZSurveyDelegate.getInstance() as Context)?.let {
								volleyHeader["User-agent"] = it
							}

							volleyHeader["waf-encryption-id"] = waf_encryption_id
							volleyHeader["waf-encryption-key"] = header

							CookieUtils.customizeCookie(url)


							when (requestType) {
								// Same three request types as doApiRequest; the WAF headers are in
								// volleyHeader for all of them.
								1001 -> {
									doStringRequest(
										method,
										url,
										requestTag,
										volleyHeader,
										this
									)
								}
								1002 -> {
									doJsonArrayRequest(
										method,
										url,
										requestTag,
										jsonArrayBody,
										volleyHeader,
										this
									)
								}
								1003 -> {
									if (url.contains("templates/")) {
										volleyHeader["x-accept-content"] = "mini"
									}
									doJsonObjectRequest(
										method,
										url,
										requestTag,
										jsonObjectBody,
										volleyHeader,
										this
									)
								}
							}
						},
						getAuthError = {
							callback.onApiCallFailure(
								requestTag,
								true,
								it?.description ?: "Token Fetch Failed"
							)
						},
						terminateUser = { AuthenticationUtils.clearDataAndLogout() }
					)
				}
			}
		} catch (e: Exception) {
			// When called from doApiRequest, this runs in the IO coroutine, so this failure is
			// delivered on that thread too.
			e.printStackTrace()
			callback.onApiCallFailure(
				requestTag,
				true,
				R.string.something_went_wrong.getStringFromResource()
			)
		}
	}
}
