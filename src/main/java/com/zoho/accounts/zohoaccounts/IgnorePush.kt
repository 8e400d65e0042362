/*
 * Gson-mapped push record holding a session token, a push type and a numeric unique id.
 */
package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName

data class IgnorePush (
    @SerializedName("session_token") val SessionToken: String?,
    @SerializedName("push_type") var pushType: String,
    @SerializedName("unique_id") val uniqueId: Int
)
