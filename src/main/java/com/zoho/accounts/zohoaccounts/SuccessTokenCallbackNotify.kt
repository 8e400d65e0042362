/*
 * Sends the stored token to the static googleNativeSIgnInCallback, if it is set.
 */
package com.zoho.accounts.zohoaccounts

class SuccessTokenCallbackNotify (private val iamToken: IAMToken){
    operator fun invoke(){
        IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchComplete(iamToken)
    }
}
