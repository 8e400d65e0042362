/*
 * Token callback that, once a token arrives, refetches the user's info, stores it and reports the
 * result to the listener; the listener hears about failures from either the token fetch or the
 * info fetch.
 */
package com.zoho.accounts.zohoaccounts

class UpdateUserInfoTokenCallback(private val impl: IAMOAuth2SDKImpl, private val location: String, private val baseURL: String, private val isSSOAccount: Boolean, private val user: UserData, private val userFetchListener: UserData.UserFetchListener) : IAMTokenCallback() {
    override fun onTokenFetchInitiated() {}
    override fun onTokenFetchComplete(iamToken: IAMToken) {
        impl.fetchUserInfo(iamToken, location, baseURL, isSSOAccount, object : UserData.UserFetchListener {
            override fun onSuccess(userData: UserData) {
                // Copies the existing user's location metadata onto the fetched record before it
                // is saved.
                userData.locationMeta = user.locationMetaString
                DBHelper.getInstance(impl.mContext).updateOrAddUser(userData)
                userFetchListener.onSuccess(userData)
            }

            override fun onFailed(errorCode: IAMErrorCodes) {
                userFetchListener.onFailed(errorCode)
            }
        }, false)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // A token failure goes to the same listener as an info-fetch failure.
        userFetchListener.onFailed(errorCode)
    }
}
