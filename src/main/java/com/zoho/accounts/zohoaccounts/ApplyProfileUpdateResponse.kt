/*
 * Extension on IAMOAuth2SDKImpl that passes a profile-update network response, with its token,
 * user, timezone and callback, unchanged to handleProfileUpdateResponse.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal suspend fun IAMOAuth2SDKImpl.applyProfileUpdateResponse(
    iamToken: IAMToken,
    currentUserData: UserData?,
    timezone: String,
    iamTokenCallback: IAMTokenCallback,
    iamNetworkResponse: IAMNetworkResponse
) {
    handleProfileUpdateResponse(
        iamToken,
        currentUserData,
        timezone,
        iamTokenCallback,
        iamNetworkResponse
    )
}
