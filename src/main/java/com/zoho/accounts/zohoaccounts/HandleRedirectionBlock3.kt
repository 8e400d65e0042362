package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HandleRedirectionBlock3(private val impl: IAMOAuth2SDKImpl) {
    suspend operator fun invoke() {
        // Fetch the token off the main thread, then hand it to the app on the main thread
        val response:IAMToken = withContext(Dispatchers.IO) {
            HandleRedirectionTokenFetchRetry(impl)()
        }
        // Runs only after the fetch returns, so a thrown fetch skips delivery entirely.
        withContext(Dispatchers.Main) {
            HandleRedirectionSendToken(impl, response)()
        }
    }
}
