package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

// Fetch the token for google native auth
suspend fun AccountsHandler.fetchGoogleNativeAuthToken(authCode: String): IAMNetworkResponse {
   // The network response is returned unchecked; callers decide success or failure.
   return getAuthTokenForGoogleNative(authCode)
}
