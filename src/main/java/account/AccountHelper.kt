package account

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import auth.TokenCallback as FetchCallback
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.survey.authentication.IAMTokenFetchListener
import com.zoho.survey.authentication.checkIfDomainIsValid
import com.zoho.survey.authentication.getCurrentUser
import com.zoho.survey.authentication.getIamAccessToken
import com.zoho.survey.authentication.getTransformedURL
import com.zoho.survey.authentication.isUserLoggedIn
import com.zoho.survey.authentication.presentAccountChooser
import com.zoho.survey.authentication.presentSignUpScreen
import config.ApiConfig

/**
 * The app's calls into the sign-in SDK, under the names the screens use; each goes to the matching
 * function of com.zoho.survey.authentication.IamManager.
 */
object AccountHelper {

    @JvmStatic
    fun isSignedIn(context: Context): Boolean = context.isUserLoggedIn()

    @JvmStatic
    fun isLoggedIn(activity: Activity): Boolean = activity.isUserLoggedIn()

    /** The signed-in user (keys zuid, email, location, ...), or null when nobody is signed in. */
    @JvmStatic
    fun getSessionBundle(context: Context): Bundle? = context.getCurrentUser()

    @JvmStatic
    fun getUserBundle(context: Context): Bundle? = context.getCurrentUser()

    /**
     * Whether the URL's host is one of the survey or contacts domains a token may be sent to, or the
     * server that ApiConfig's server setting names.
     */
    @JvmStatic
    fun isAllowedUrl(context: Context, url: String): Boolean =
        ApiConfig.isServerUrl(context, url) || context.checkIfDomainIsValid(url)

    /** The URL transformed by the sign-in SDK for the signed-in account's data centre. */
    @JvmStatic
    fun getTransformedUrl(context: Context, url: String): String = context.getTransformedURL(url)

    @JvmStatic
    fun getApiBaseUrl(context: Context, url: String): String = context.getTransformedURL(url)

    /** Fetches the access token of the signed-in user for a request. */
    @JvmStatic
    fun getAccessToken(context: Context, callback: FetchCallback) {
        callback.onStart()
        context.getIamAccessToken(object : IAMTokenFetchListener {
            override fun onTokenFetchedInitiated() {}

            override fun onTokenFetched(iamToken: IAMToken?) {
                callback.onTokenReceived(iamToken)
                callback.onFinish()
            }

            override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
                callback.onError(iamErrorCodes)
                callback.onFinish()
            }

            override fun onAppLoggedOut() {
                callback.onError(IAMErrorCodes.no_user)
                callback.onFinish()
            }
        })
    }

    /** Shows the sign-in screen; the result goes to tokenCallback, its progress to reauthCallback. */
    @JvmStatic
    fun loginWithIam(activity: Activity, tokenCallback: TokenCallback, params: HashMap<String, String>?, reauthCallback: ReauthCallback) {
        activity.presentAccountChooser(tokenFetchListener(tokenCallback, reauthCallback), params, activity as AppCompatActivity)
    }

    /** Shows the sign-up screen at signUpUrl (chinaUrl for the China data centre). */
    @JvmStatic
    fun openSignUp(activity: Activity, signUpUrl: String?, chinaUrl: String?, params: HashMap<String, String>?, tokenCallback: TokenCallback) {
        activity.presentSignUpScreen(signUpUrl, chinaUrl, params, tokenFetchListener(tokenCallback, null))
    }

    private fun tokenFetchListener(tokenCallback: TokenCallback, reauthCallback: ReauthCallback?): IAMTokenFetchListener {
        return object : IAMTokenFetchListener {
            override fun onTokenFetchedInitiated() {
                reauthCallback?.onIamRetry()
            }

            override fun onTokenFetched(iamToken: IAMToken?) {
                tokenCallback.onIamTokenReceived(iamToken)
            }

            override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
                tokenCallback.onIamError(iamErrorCodes)
            }

            // The old session was unusable and has been ended.
            override fun onAppLoggedOut() {
                reauthCallback?.showSessionNotice()
            }
        }
    }
}
