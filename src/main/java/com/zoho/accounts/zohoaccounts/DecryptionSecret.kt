/*
 * Groups an alias, a data string and an iv string into one immutable value.
 */
package com.zoho.accounts.zohoaccounts

data class DecryptionSecret(val alias: String, val data: String, val iv: String)
