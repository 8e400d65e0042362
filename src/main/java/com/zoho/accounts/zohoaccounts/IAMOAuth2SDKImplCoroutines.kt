/*
 * Suspend helpers that fetch tokens and pass them on through a check-and-logout callback. When a
 * close-account token arrives with OK status, its refresh time is saved in the database before the
 * token is sent on.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

suspend fun IAMOAuth2SDKImpl.currentDeviceVerificationToken(userData: UserData): IAMToken? {
    return getToken(userData)
}

suspend fun fetchTokenForUser(
    accountsHandler: AccountsHandler,
    userData: UserData
): IAMToken {
    return accountsHandler.internalGetToken(userData, true, false)
}

suspend fun IAMOAuth2SDKImpl.checkAndLogoutWithToken(
    iamToken: IAMToken,
    userData: UserData,
    checkAndLogoutCallBack: CheckAndLogoutCallBack
) {
    // Failed fetches leave the stored "close_account" refresh time unchanged.
    if (iamToken.status == IAMErrorCodes.OK) {
        DBHelper.getInstance(mContext).updateLastTokenRefreshTime(
            userData.zuid,
            "close_account",
            System.currentTimeMillis()
        )
    }
    sendTokenToAppForCheckAndLogout(
        userData, iamToken, checkAndLogoutCallBack,
        "close_account"
    )

}

suspend fun IAMOAuth2SDKImpl.sendTokenForForceReason(
    userData: UserData,
    iamToken: IAMToken,
    checkAndLogoutCallBack: CheckAndLogoutCallBack,
    forceTokenReason: ForceTokenReason
) {
    // The enum constant's name takes the place of the fixed "close_account" label.
    sendTokenToAppForCheckAndLogout(userData, iamToken, checkAndLogoutCallBack, forceTokenReason.name)
}

suspend fun retainOkToken(
    checkAndLogoutCallBack: CheckAndLogoutCallBack) {
    // Keeps the user with a new OK token and makes no network call.
    checkAndLogoutCallBack.retainUser(IAMToken(IAMErrorCodes.OK));
}
