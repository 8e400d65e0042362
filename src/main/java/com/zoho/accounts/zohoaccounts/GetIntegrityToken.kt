/*
 * Returns the given token unchanged and does no asynchronous work.
 */
package com.zoho.accounts.zohoaccounts

suspend fun getIntegrityToken(finalNonce:IAMToken):IAMToken{
    return finalNonce
}
