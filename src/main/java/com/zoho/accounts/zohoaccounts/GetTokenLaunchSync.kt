/*
 * Invoking this object passes the stored user and token to impl.launchSync.
 */
package com.zoho.accounts.zohoaccounts

class GetTokenLaunchSync(private val impl: IAMOAuth2SDKImpl,private val user:UserData,private val iamToken: IAMToken) {
    operator fun invoke(){
        impl.launchSync(user,iamToken)
    }
}
