package app.auth

import android.content.Context
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.survey.authentication.IAMTokenFetchListener
import com.zoho.survey.authentication.getIamAccessToken

/**
 * Fetches an OAuth token from the sign-in SDK and turns it into the request headers of a survey
 * API call.
 */
object TokenFetcher {

    /**
     * onReady gets "Authorization: Zoho-oauthtoken <token>" plus the extra headers the token asks
     * for. onTokenError gets the SDK's error (null when the token came back empty).
     * onInvalidTicketError runs when the SDK had to sign the user out.
     */
    fun fetch(
        context: Context,
        onReady: (HashMap<String, String>) -> Unit,
        onTokenError: (IAMErrorCodes?) -> Unit,
        onInvalidTicketError: () -> Unit
    ) {
        context.getIamAccessToken(object : IAMTokenFetchListener {
            override fun onTokenFetchedInitiated() {
            }

            override fun onTokenFetched(iamToken: IAMToken?) {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Zoho-oauthtoken " + iamToken?.getToken()
                iamToken?.getRequiredHeaderTokens()?.let { headers.putAll(it) }
                onReady(headers)
            }

            override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
                onTokenError(iamErrorCodes)
            }

            override fun onAppLoggedOut() {
                onInvalidTicketError()
            }
        })
    }
}
