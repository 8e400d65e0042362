/*
 * Wraps the IAM OAuth2 SDK singleton in Context and Activity extension functions for session
 * checks, reading the signed-in user into Bundles, logout, token fetches, the account chooser and
 * sign-up screens, URL transformation and a domain allowlist check. Each SDK call gets the
 * instance through getIamOauth2SdkInstance. Flows that produce tokens wrap the caller's
 * IAMTokenFetchListener in a new IAMTokenCallBack, which either passes results on or logs the user
 * out. Logout wraps an IamLogoutListener in an IAMLogoutCallBack. The user getters return null
 * unless the SDK reports a signed-in session and a current user exists.
 */
package com.zoho.survey.authentication

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import java.net.URI
import java.net.URISyntaxException

internal fun Context.getIamOauth2SdkInstance(): IAMOAuth2SDK {
    return IAMOAuth2SDK.getInstance(this)
}
private fun getIamLogoutCallBack(logoutListener: IamLogoutListener): IAMLogoutCallBack {
    return IAMLogoutCallBack(logoutListener)
}

private fun Context.getIamTokenCallBack(internalTokenFetch: IAMTokenFetchListener): IAMTokenCallBack {
    return IAMTokenCallBack(this, internalTokenFetch);
}

/**
 * Copies the user's fields into a Bundle under fixed keys, so callers must read them back by these
 * exact names.
 */
fun Context.getCurrentUser(): Bundle? {
    val isUserLoggedIn = isUserLoggedIn()
    if (isUserLoggedIn) {
        val currentUser = getIamOauth2SdkInstance().currentUser
        if (currentUser != null) {
            val bundle = Bundle()
            bundle.putString("zuid", currentUser.zuid);
            bundle.putString("email", currentUser.email);
            bundle.putString("location", currentUser.location);
            bundle.putString("currentScopes", currentUser.currScopes);
            bundle.putBoolean("isSSOAccount", currentUser.isSSOAccount);
            bundle.putString("accountBaseUrl", currentUser.accountsBaseURL);
            return bundle;
        } else return null
    } else return null
}

/**
 * Returns null when no one is signed in, when there is no current user or when that user has no
 * DCL data; otherwise returns the four DCL fields under keys that start with dcl.
 */
fun Context.getCurrentUserDCLData(): Bundle? {
    val isUserLoggedIn = isUserLoggedIn()
    if(isUserLoggedIn) {
        val currentUser = getIamOauth2SdkInstance().currentUser
        if (currentUser != null && currentUser.dclData != null) {
            val dclData =  getIamOauth2SdkInstance().currentUser!!.dclData!!
            val dclBundle = Bundle()
            dclBundle.putString("dclAccountUrl", dclData.accountsUrl);
            dclBundle.putString("dclBaseDomain", dclData.baseDomain);
            dclBundle.putBoolean("dclIsPrefixed", dclData.isPrefixed);
            dclBundle.putString("dclLocation", dclData.location);
            return dclBundle
        } else return null
    } else return null
}

fun Context.isUserLoggedIn(): Boolean {
   return getIamOauth2SdkInstance().isUserSignedIn
}

fun Context.logOutAndRemoveUser(internalInternalTokenCallBack: IamLogoutListener) {
    getIamOauth2SdkInstance().logoutAndRemoveCurrentUser(getIamLogoutCallBack(internalInternalTokenCallBack))
}

fun Context.checkIfDomainIsValid(urlString: String): Boolean {
    val domainName = try {
        getDomainName(urlString)
    } catch (e: URISyntaxException) {
        return false
    }
    val validDomains = listOf(
        "contacts.zohocloud.ca",
        "survey.zoho.com.au",
        "survey.zoho.com.cn",
        "survey.zoho.ae",
        "survey.zoho.eu",
        "survey.zoho.in",
        "survey.zoho.jp",
        "survey.zoho.sa",
        "survey.localzoho.com",
        "contacts.zoho.ae",
        "contacts.zoho.eu",
        "contacts.zoho.in",
        "contacts.zoho.jp",
        "contacts.zoho.sa",
        "vertical-survey.localzoho.com",
        "newui-survey.localzoho.com",
        "survey.zohocloud.ca",
        "contacts.zoho.com.au",
        "contacts.zoho.com.cn",
        "contacts.zoho.com",
        "survey-integ.localzoho.com",
        "store.zoho.com",
        "survey.zoho.com",
        "survey.localzoho.eu"
    )
    return domainName in validDomains
}

/**
 * Throws URISyntaxException on malformed input, which any caller other than checkIfDomainIsValid
 * must handle itself.
 */
fun getDomainName(url: String): String {
    val uri = URI(url)
    val domainName = uri.host ?: return ""
    return domainName.removePrefix("www.")
}

fun Context.getIamAccessToken(internalInternalTokenFetch: IAMTokenFetchListener) {
    getIamOauth2SdkInstance().getToken(getIamTokenCallBack(internalInternalTokenFetch))
}

/**
 * The SDK is given the activity parameter, not the receiver; the receiver serves only as the
 * Context for the callback.
 */
fun Activity.presentAccountChooser(internalInternalTokenFetch: IAMTokenFetchListener, loginDisplayHint: HashMap<String, String>? = null, activity: AppCompatActivity) {
    getIamOauth2SdkInstance().presentAccountChooser(activity, this.getIamTokenCallBack(internalInternalTokenFetch), loginDisplayHint)
}

fun Context.getTransformedURL(urlToTransform: String): String {
    return getIamOauth2SdkInstance().transformURL(urlToTransform)
}

/**
 * A non-empty customURL takes priority and is sent with params and chinaURL; otherwise non-empty
 * params are sent alone; otherwise the plain sign-up screen is shown, so chinaURL counts only when
 * customURL is set.
 */
fun Activity.presentSignUpScreen(customURL: String? = "",
                                 chinaURL: String? = "",
                                 params: Map<String, String>? = null,
                                 internalInternalTokenFetch: IAMTokenFetchListener
) {
    try {
        if (customURL.isNullOrEmpty().not()) {
            getIamOauth2SdkInstance().presentSignUpScreen(this, this.getIamTokenCallBack(internalInternalTokenFetch), customURL!!, params, chinaURL)
        } else if (params.isNullOrEmpty().not()) {
            getIamOauth2SdkInstance().presentSignUpScreen(this, this.getIamTokenCallBack(internalInternalTokenFetch), params!!)
        } else getIamOauth2SdkInstance().presentSignUpScreen(this, this.getIamTokenCallBack(internalInternalTokenFetch))
    } catch (exception: Exception) {

    }
}

/**
 * These key and header names are exposed as constants for callers; none of them is used in this
 * file.
 */
const val IS_USER_LOGGED_IN = "isUserLoggedIn"
const val IAM_ACCESS_TOKEN = "accessToken"
const val ZOHO_OAUTH_TOKEN = "Zoho-oauthtoken"
