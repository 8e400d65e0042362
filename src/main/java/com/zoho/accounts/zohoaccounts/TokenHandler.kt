package com.zoho.accounts.zohoaccounts

import android.accounts.AccountManager
import android.content.Context
import android.database.sqlite.SQLiteException
import com.zoho.accounts.zohoaccounts.database.TokenTable
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TokenHandler(private val context: Context) {

    /**
     * Single lock shared by every refresh path; since getInstance keeps one instance, all token
     * refreshes in the process serialize on it.
     */
    private val tokenRequestLock = Any()

    /**
     * Returns the access token of the user, refreshing it when it has expired or a refresh is forced.
     * SSO accounts are refreshed with the credentials stored in the AccountManager.
     * @param zohoUser the ZohoUser object of the current user
     * @param forceRefresh true to refresh the token forcefully
     * @param forWMS to differentiate the normal token and wms access token
     */
    private fun internalNewGetToken(
        zohoUser: ZohoUser,
        forceRefresh: Boolean,
        forWMS: Boolean
    ): IAMToken {
        // Restricted users are rejected before any cache, DB or network access.
        if (zohoUser.isRestrictedUser(context)) {
            return IAMToken(IAMErrorCodes.UNAUTHORISED_USER)
        }

        val ZUID = zohoUser.user.ZUID
        if (zohoUser.user.isSsoAccount) {
            // An SSO user whose account is gone from the AccountManager is deleted locally,
            // because the refresh credentials live only in that account.
            if (TokenUtil.getAccountFromAccountManager(
                    context,
                    zohoUser.user
                ) == null
            ) {
                TokenUtil.deleteAndRemoveUser(context, zohoUser)
                return IAMToken(Util.getNoUserErrorCode("No ssoAccount available in account manager - internalNewGetToken"))
            }

            // The first check skips the lock when the token is still valid. The re-check under the
            // lock makes a thread that waited reuse the token another thread just refreshed
            // instead of refreshing again.
            if (isValidToken(ZUID, forceRefresh, forWMS)) {
                return getTokenFromDB(ZUID, forWMS)
            }

            synchronized(tokenRequestLock) {
                return if (isValidToken(ZUID, forceRefresh, forWMS)) {
                    getTokenFromDB(ZUID, forWMS)
                } else getSSOTokenFromSSOKit(zohoUser, forWMS)
            }
        }

        if (isValidToken(ZUID, forceRefresh, forWMS)) {
            return getTokenFromDB(ZUID, forWMS)
        }
        // Same double check as the SSO branch. refreshNewAccessToken takes this lock again, which
        // is allowed because JVM monitors are reentrant.
        synchronized(tokenRequestLock) {
            return if (isValidToken(ZUID, forceRefresh, forWMS)) {
                getTokenFromDB(ZUID, forWMS)
            } else refreshNewAccessToken(zohoUser, forWMS, forceRefresh)
        }
    }

    /**
     * Fetches a new access token with the refresh token and client credentials stored in the
     * AccountManager for the SSO account, and saves it in the cache and DB.
     * @param zohoUser the ZohoUser object of the current user
     * @param forWMS to differentiate the normal token and wms access token
     */
    private fun getSSOTokenFromSSOKit(zohoUser: ZohoUser, forWMS: Boolean): IAMToken {
        val currentUser = zohoUser.user
        // The signature check runs before any credential is read from the AccountManager.
        if (!Util.isSameAppSignatures(context)) {
            val iamErrorCodes = IAMErrorCodes.app_signature_failed
            iamErrorCodes.trace = Throwable(iamErrorCodes.description)
            return IAMToken(iamErrorCodes)
        }
        var tokenObtained: IAMToken
        val oAuth2SDK = IAMOAuth2SDKImpl.getInstance(context)
        val account =
            TokenUtil.getAccountFromAccountManager(context, currentUser)
        val accountManager = AccountManager.get(context)
        val refreshToken = accountManager.peekAuthToken(account, "refresh_token")
        var clientId = accountManager.peekAuthToken(account, "client_id")
        // A null or empty stored client id falls back to the fixed default.
        if (clientId == null || clientId == "")
            clientId = "YOUR_SSO_CLIENT_ID"

        val paramsMap = HashMap<String, String>()
        paramsMap["client_id"] = clientId
        paramsMap["grant_type"] = "refresh_token"
        paramsMap["client_secret"] = accountManager.peekAuthToken(account, "client_secret")
        paramsMap["refresh_token"] = refreshToken
        paramsMap["scope"] = currentUser.currentScopes

        val ZUID = currentUser.ZUID
        // mzuid is sent only when the ZUID is non-empty.
        if (ZUID.isNotEmpty()) {
            paramsMap["mzuid"] = ZUID
        }

        val header = Util.getLoginHeaderParam(context, true)
        try {
            val responseHandler = NetworkingUtil.getInstance(context)?.post(
                URLUtils.getIAMOAuthTokenURL(
                    oAuth2SDK.getAccountsBaseURL(zohoUser.userData)
                ), paramsMap, header
            )
            // A null NetworkingUtil instance makes this throw; the catch below turns it into an
            // error token.
            if (responseHandler!!.isSuccess) {
                val response = responseHandler.response
                if (response.has("access_token")) {
                    val token = response.optString("access_token")
                    // Expiry is the current time in milliseconds plus expires_in exactly as
                    // returned.
                    val expTime = System.currentTimeMillis() + response.optLong("expires_in")
                    val api_domain = response.optString("api_domain")
                    // Cache and DB keep the unadjusted expiry. Only the returned token passes
                    // through offSetIfNeeded.
                    updateCache(
                        ZUID, InternalIAMToken(
                            token, expTime,
                            currentUser.currentScopes, "AT", ZUID, api_domain
                        )
                    )
                    if (dbHelper != null) {
                        dbHelper!!.updateToken(ZUID, "AT", token, expTime, api_domain)
                    }
                    // A device id from the response is stored only when none is set yet.
                    if (response.has("deviceId")) {
                        if (DeviceIDHelper.getDeviceId(context) == null) DeviceIDHelper.setDeviceId(
                            context, response.optString("deviceId")
                        )
                    }
                    tokenObtained = IAMToken(
                        InternalIAMToken(
                            token, TokenUtil.offSetIfNeeded(expTime, forWMS).toLong(),
                            currentUser.currentScopes, "AT", ZUID, api_domain
                        )
                    )
                } else {
                    var errorMsg: String? = null
                    if (response.has("error")) errorMsg =
                        response.optString("error")
                    // A failed body without an "error" field is reported as NETWORK_ERROR.
                    errorMsg =
                            errorMsg ?: IAMErrorCodes.NETWORK_ERROR.getName()
                    // The user is removed here, but execution continues so an error token is still
                    // returned.
                    if (errorMsg == IAMErrorCodes.invalid_mobile_code.getName()) {
                        TokenUtil.deleteAndRemoveUser(context, zohoUser)
                    }
                    if (errorMsg == IAMErrorCodes.unconfirmed_user.getName()) {
                        val uncToken = response.optString("unc_token")
                        tokenObtained = IAMToken(uncToken, IAMErrorCodes.unconfirmed_user)
                    } else if (errorMsg == IAMErrorCodes.inactive_refreshtoken.getName()) {
                        val incToken = response.optString("inc_token")
                        tokenObtained = IAMToken(incToken, IAMErrorCodes.inactive_refreshtoken)
                    } else {
                        val error = Util.getErrorCode(errorMsg)
                        error.trace = Throwable(errorMsg)
                        tokenObtained = IAMToken(error)
                    }
                }
            } else {
                val iamErrorCodes1 = responseHandler.iamErrorCodes
                // The trace is set only when an error code is present.
                iamErrorCodes1?.trace = responseHandler.exception
                tokenObtained = IAMToken(iamErrorCodes1)
            }
        } catch (e: Exception) {
            LogUtil.sendLogs(e, context)
            tokenObtained = IAMToken(Util.getErrorCode(e))
        }
        return tokenObtained
    }

    /**
     * First look for the data saved in the cache if there is no data available then the data from
     * will be fetched from DB
     * @return the token available in DB/Cache. In some cases token might be expired (in the case of
     * force refresh)
     */
    private fun getTokenFromDB(ZUID: String, forWMS: Boolean): IAMToken {
        val accessTokenFromDB = getCachedTokenIfPresentOrGetFromDB(ZUID, forWMS)
        return IAMToken(accessTokenFromDB, forWMS, ZUID)
    }

    /**
     * Check for the ACCESS_TOKEN in the cache if it is available and if the token is not expired
     * then the cached data will be return otherwise the token is fetched from DB and the cache
     * will be updated.
     * @param ZUID the ZUID of the user
     * @return cached or DB token
     * if the ACCESS_TOKEN is not present in the cache then the token from DB will be fetched using
     * ZUID return the DB token
     */
    private fun getCachedTokenIfPresentOrGetFromDB(ZUID: String, forWMS: Boolean): InternalIAMToken {
        var accessTokenFromDB: InternalIAMToken?
        synchronized(Companion) {
            if (oauthAccessTokenCache != null && oauthAccessTokenCache!!.containsKey(ZUID)) {
                val oRes = oauthAccessTokenCache!![ZUID]
                if (!oRes!!.hasExpired(forWMS))
                    return oRes
            }
        }
        try {
            // Each DB read is written to the cache and read back. A missing DB row or a null cache
            // makes the !! throw, which falls through to the plain DB read.
            accessTokenFromDB = dbHelper?.getToken(ZUID, "AT")
            updateCache(ZUID, accessTokenFromDB!!)
            accessTokenFromDB = synchronized(Companion) { oauthAccessTokenCache!![ZUID]!! }
        } catch (e: NullPointerException) {
            // Fall back to the token read straight from the DB
            LogUtil.sendLogs(e)
            accessTokenFromDB =
                dbHelper?.getToken(ZUID, "AT")
        }
        // If the DB has no token for this ZUID, this throws NullPointerException to the caller.
        return accessTokenFromDB!!
    }

    /**
     * Get a new access token.Call the token URL with a POST request and with required parameters
     * @return the token has 2 possibilities Success or failed
     */
    private fun refreshNewAccessToken(
        userData: ZohoUser,
        forWMS: Boolean,
        forceRefresh: Boolean
    ): IAMToken {
        val refreshToken = userData.getRefreshToken(context)
        if (refreshToken != null) {
            synchronized(tokenRequestLock) {
                // Checked again under the lock because this can be reached after another thread
                // has already refreshed.
                return if (isValidToken(userData.user.ZUID, forceRefresh, forWMS))
                    getTokenFromDB(userData.user.ZUID, forWMS) else refreshAccessTokenInServer(
                    userData,
                    forWMS,
                    refreshToken
                )
            }
        }
        // Without a refresh token the user cannot be recovered, so it is removed and a no-user
        // error returned.
        TokenUtil.deleteAndRemoveUser(context, userData)
        return IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - refreshAccessToken"))
    }

    /**
     * call the token URL with a POST request and with required parameters
     * @return returns the token which has 2 possibilities success case or failure case.
     * On an invalid client secret, the other client secrets stored for the user are tried.
     */
    private fun refreshAccessTokenInServer(
        userData: ZohoUser,
        forWMS: Boolean,
        refreshToken: String
    ): IAMToken {
        val oAuth2SDK = IAMOAuth2SDKImpl.getInstance(context)

        val  paramsMap = HashMap<String, String>()
        val clientId = IAMConfig.getInstance().cid
        paramsMap["client_id"] = clientId
        paramsMap["client_secret"] = oAuth2SDK.internalGetClientSecret(userData.user.ZUID)
        paramsMap["refresh_token"] = refreshToken
        paramsMap["grant_type"] = "refresh_token"
        paramsMap["mzuid"] = userData.user.ZUID
        paramsMap["x_mobileapp_migrated"] = "YES"

        val header = Util.getLoginHeaderParam(context, false)
        try {
            val ssoToken = NetworkingUtil.getInstance(context)?.post(
                    URLUtils.getIAMOAuthTokenURL(
                        oAuth2SDK.getAccountsBaseURL(userData.userData)
                    ), paramsMap, header
                )
            // A null response skips to the !! below. The NullPointerException from it is caught by
            // the generic handler as NETWORK_ERROR.
            if (ssoToken?.isSuccess == true) {
                val response = ssoToken.response
                if (response.has("access_token")) {
                    val token = response.optString("access_token")
                    val expTime = System.currentTimeMillis() + response.optLong("expires_in")
                    val api_domain = response.optString("api_domain")
                    updateCache(
                        userData.user.ZUID, InternalIAMToken(
                            token, expTime,
                            userData.user.currentScopes,
                            "AT",
                            userData.user.ZUID,
                            api_domain
                        )
                    )
                    dbHelper?.updateToken(userData.user.ZUID, "AT", token, expTime, api_domain)

                    if (response.has("deviceId")) {
                        if (DeviceIDHelper.getDeviceId(context) == null)
                            DeviceIDHelper.setDeviceId(
                                context, response.optString("deviceId")
                            )
                    }

                    return IAMToken(
                        InternalIAMToken(
                            token,
                            TokenUtil.offSetIfNeeded(expTime, forWMS).toLong(),
                            userData.user.currentScopes,
                            "AT",
                            userData.user.ZUID,
                            api_domain
                        )
                    )
                }
                var errorMsg: String? = null
                if (response.has("error")) errorMsg =
                    response.optString("error")

                errorMsg =
                        errorMsg ?: IAMErrorCodes.NETWORK_ERROR.getName()
                if (errorMsg == IAMErrorCodes.invalid_mobile_code.getName()) {
                    TokenUtil.deleteAndRemoveUser(context, userData)
                }
                // unconfirmed_user carries the unc_token back to the caller alongside the error.
                if (errorMsg == IAMErrorCodes.unconfirmed_user.getName()) {
                    val uncToken = response.optString("unc_token")
                    return IAMToken(uncToken, Util.getErrorCode(errorMsg))
                } else if (errorMsg == IAMErrorCodes.invalid_client_secret.getName()) {
                    return handleDuplicateRefreshToken(
                        userData,
                        paramsMap,
                        header,
                        forWMS
                    )

                } else {
                    val error = Util.getErrorCode(errorMsg)
                    error.trace = Throwable(errorMsg)
                    return IAMToken(error)
                }
            }
            val iamErrorCodes = ssoToken!!.iamErrorCodes
            iamErrorCodes.trace = ssoToken.exception
            return IAMToken(iamErrorCodes)
        } catch (sqLiteException: SQLiteException) {
            LogUtil.sendLogs(sqLiteException, context)
            return handleDuplicateRefreshToken(
                userData,
                paramsMap,
                header,
                forWMS
            )
        } catch (e: Exception) {
            LogUtil.sendLogs(e, context)
            val iamErrorCode = IAMErrorCodes.NETWORK_ERROR
            iamErrorCode.trace = e
            return IAMToken(iamErrorCode)
        }
    }

    /**
     * Tries to fetch an access token with each client secret stored for the user. The first one
     * that works replaces the stored tokens together with the refresh token. If none works, the
     * user is removed.
     * @return access token if one of the client secrets is accepted
     */
    private fun handleDuplicateRefreshToken(
        userData: ZohoUser,
        paramsMap: HashMap<String, String>,
        header: HashMap<String, String>,
        forWMS: Boolean
    ): IAMToken {
        val oAuth2SDK = IAMOAuth2SDKImpl.getInstance(context)
        // The refresh token is read before deleteAllToken below wipes it, so it can be stored
        // again afterward.
        val iamRefreshTokensTokenFromDB = getIamTokenFromUserWithToken(
            userData,
            "RT"
        )

        val implicitClientSecrets = getAllTokens(userData, "CS")
        // Retries happen only with two or more stored secrets; with zero or one the user is removed
        // directly.
        if (implicitClientSecrets.size > 1) {
            for (tokens in implicitClientSecrets) {
                // This overwrites client_secret in the caller's map in place for each attempt.
                paramsMap["client_secret"] = tokens.token

                val ssoToken = NetworkingUtil.getInstance(context)?.post(
                        URLUtils.getIAMOAuthTokenURL(
                            oAuth2SDK.getAccountsBaseURL(oAuth2SDK.getUser(userData.user.ZUID))
                        ), paramsMap, header
                    )
                if (ssoToken!!.isSuccess) {
                    val response = ssoToken.response
                    if (response.has("access_token")) {
                        val api_domain = response.optString("api_domain")
                        // All stored tokens are deleted, then the access token, refresh token and
                        // working secret are written back. Any other secrets are dropped.
                        dbHelper?.deleteAllToken(userData.user.ZUID)
                        oAuth2SDK.addAccessToken(
                            userData.user.ZUID,
                            userData.user.currentScopes,
                            response.optString("access_token"),
                            System.currentTimeMillis() + response.optLong("expires_in"),
                            api_domain
                        )
                        oAuth2SDK.setRefreshToken(
                            userData.user.ZUID,
                            iamRefreshTokensTokenFromDB.token,
                            userData.user.currentScopes
                        )
                        oAuth2SDK.setClientSecret(userData.user.ZUID, tokens.token)

                        return IAMToken(
                            InternalIAMToken(
                                response.optString("access_token"),
                                TokenUtil.offSetIfNeeded(
                                    System.currentTimeMillis() + response.optLong(
                                        "expires_in"
                                    ), forWMS
                                ).toLong(),
                                oAuth2SDK.getUser(userData.user.ZUID)?.currScopes,
                                "AT",
                                userData.user.ZUID,
                                api_domain
                            )
                        )
                    }
                }
            }
        }
        // Reached when no secret produced an access token, including non-success responses. It
        // removes this user.
        TokenUtil.deleteAndRemoveUser(context, userData)
        return IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - invalid_client_secret"))
    }

    /**
     * forceRefresh forces false. When no token is stored, false is returned so a new token is
     * fetched.
     */
    private fun isValidToken(ZUID: String, forceRefresh: Boolean, forWMS: Boolean): Boolean {
        val authTokenFromDB = try {
            getCachedTokenIfPresentOrGetFromDB(ZUID, forWMS)
        } catch (e: NullPointerException) {
            return false
        }
        return !isTokenExpired(forceRefresh, forWMS, authTokenFromDB)
    }

    private fun isTokenExpired(
        forceRefresh: Boolean,
        forWMS: Boolean,
        authTokenFromDB: InternalIAMToken
    ) = forceRefresh || authTokenFromDB.hasExpired(forWMS)

    /**
     * Returns the first token of the given type stored for the user, or an empty token of that type
     */
    fun getIamTokenFromUserWithToken(
        zohoUser: ZohoUser,
        type: String
    ): InternalIAMToken {
        val accessToken = getTokenTableFromUserWithToken(
            zohoUser, type
        )
        // With no stored token of this type, a token with null value and expiry -1 is returned.
        return accessToken?.let {
            InternalIAMToken(
                it.token, it.expiry, it.scopes, it.type, it.ZUID, it.apiDomain
            )
        } ?: InternalIAMToken(null, -1L, null, type)
    }

    private fun getTokenTableFromUserWithToken(
        zohoUser: ZohoUser,
        authTokenType: String?
    ): TokenTable? {
        // Only the first entry of the type is returned; later duplicates are ignored.
        for (tokentable in zohoUser.tokenTable) {
            if (tokentable.type == authTokenType) {
                return tokentable
            }
        }
        return null
    }

    private fun getTokenTablesFromUserWithToken(
        zohoUser: ZohoUser,
        authTokenType: String?
    ): ArrayList<TokenTable> {
        val list = ArrayList<TokenTable>()
        // With an empty token table this is 0..-1, an empty range, so the loop does not run.
        val userTokenTableLen = zohoUser.tokenTable.size - 1
        for (i in 0..userTokenTableLen) {
            if (zohoUser.tokenTable[i].type == authTokenType) {
                list.add(zohoUser.tokenTable[i])
            }
        }
        return list
    }

    private fun getAllTokens(
        zohoUser: ZohoUser,
        authTokenType: String?
    ): ArrayList<InternalIAMToken> {
        val list = ArrayList<InternalIAMToken>()
        val tokenTableList: List<TokenTable> =
            getTokenTablesFromUserWithToken(zohoUser, authTokenType)

        for (tokenTable in tokenTableList) {
            list.add(
                InternalIAMToken(
                    tokenTable.token,
                    tokenTable.expiry,
                    tokenTable.scopes,
                    tokenTable.type,
                    tokenTable.ZUID,
                    tokenTable.apiDomain
                )
            )
        }
        return list
    }

    /**
     * Send the token generated to the calling method using callback variable
     */
    fun sendTokenToApp(zohoUser: ZohoUser, token: IAMToken, callback: IAMTokenCallback) {
        // Only OK goes straight to the callback. Every other status is passed to
        // handleInvalidToken to decide.
        if (token.status == IAMErrorCodes.OK) {
            callback.setCalledAndTokenComplete(token)
        } else {
            IAMOAuth2SDK.getInstance(context).handleInvalidToken(zohoUser.userData, token, callback)
        }

    }

    private fun updateCache(ZUID: String, token: InternalIAMToken) {
        synchronized(Companion) {
            if (oauthAccessTokenCache != null) {
                oauthAccessTokenCache!![ZUID] = token
            }
        }
    }

    fun getToken(
        callback: IAMTokenCallback,
        zohoUser: ZohoUser,
        forceRefresh: Boolean,
        forWMS: Boolean
    ) {
        try {
            // On the main thread, the lookup runs on the IO dispatcher and the callback runs on
            // Main. Otherwise both run synchronously on the calling thread. An exception from the
            // lookup inside the launched coroutine is turned into an error token.
            if (Util.isMainThread()) {
                GlobalScope.launch {
                    val iamToken = async(Dispatchers.IO) {
                        try {
                            internalNewGetToken(zohoUser, forceRefresh, forWMS)
                        } catch (e: Exception) {
                            LogUtil.sendLogs(e, context)
                            IAMToken(Util.getErrorCode(e))
                        }
                    }.await()
                    withContext(Dispatchers.Main) {
                        sendTokenToApp(zohoUser, iamToken, callback)
                    }
                }
            } else sendTokenToApp(
                zohoUser,
                internalNewGetToken(zohoUser, forceRefresh, forWMS),
                callback
            )
        } catch (e: Exception) {
            LogUtil.sendLogs(e, context)
            callback.onTokenFetchFailed(Util.getErrorCode(e))
        }

    }

    /**
     * Drops the cached token so the next lookup reads from the DB.
     */
    fun invalidateCacheForUser(zuid: String) {
        if (oauthAccessTokenCache != null) {
            val oauthToken: InternalIAMToken?
            if (oauthAccessTokenCache != null) {
                oauthToken = synchronized(Companion) { oauthAccessTokenCache!!.remove(zuid) }
            }
        }
    }

    companion object {
        /**
         * Static and shared across instances. It stays null until getInstance runs, and
         * updateCache does nothing while it is null.
         */
        private var oauthAccessTokenCache: HashMap<String, InternalIAMToken>? = null
        var dbHelper: DBHelper? = null
        private var tokenHandler: TokenHandler? = null

        @JvmStatic
        fun getInstance(context: Context): TokenHandler {
            // The first caller's context is kept for the singleton's lifetime, while dbHelper is
            // reassigned on every call.
            if (tokenHandler == null) {
                tokenHandler = TokenHandler(context)
            }
            dbHelper = DBHelper.getInstance(context)
            if (oauthAccessTokenCache == null) {
                oauthAccessTokenCache = HashMap()
            }
            return tokenHandler!!
        }
    }

}
