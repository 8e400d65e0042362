/*
 * Invoking this object passes the stored token and callback to impl.notifyEnhanceTokenToApp.
 */
package com.zoho.accounts.zohoaccounts

class EnhanceTokenNotify(private val impl: IAMOAuth2SDKImpl, private val scopeEnhanceResponse: IAMToken, private val callback:
EnhanceTokenCallback) {
    operator fun invoke(){
        impl.notifyEnhanceTokenToApp(scopeEnhanceResponse,callback)
    }
}
