/*
 * Wraps an optional token callback and forwards each token event to it, doing nothing when the
 * wrapped callback is null.
 */
package com.zoho.accounts.zohoaccounts

class AddNewAccountCallback(private val callback: IAMTokenCallback?) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        callback?.onTokenFetchComplete(token)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        callback?.onTokenFetchFailed(errorCode)
    }

    override fun onTokenFetchInitiated() {
        callback?.onTokenFetchInitiated()
    }
}
