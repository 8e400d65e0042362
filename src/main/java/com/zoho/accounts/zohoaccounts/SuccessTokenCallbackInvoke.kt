/*
 * Passes the stored token to onTokenFetchComplete; a null callback makes invoke do nothing.
 */
package com.zoho.accounts.zohoaccounts

class SuccessTokenCallbackInvoke (private val callback:IAMTokenCallback?,private val iamToken: IAMToken) {
    operator fun invoke(){
        if (callback != null) {
            callback.onTokenFetchComplete(iamToken)
        }
    }
}
