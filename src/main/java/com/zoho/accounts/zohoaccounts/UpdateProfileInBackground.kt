/*
 * Uploads a profile photo with its visibility on the IO dispatcher, then passes the response and
 * the optional callback to evaluatePhotoUpdate on the Main dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal suspend fun IAMOAuth2SDKImpl.updateProfileInBackground(
    accountsHandler: AccountsHandler,
    context: Context,
    iamToken: IAMToken,
    photo: ByteArray,
    visibility: PhotoVisibility,
    photoUploadCallback: PhotoUploadCallback?
) {
    val iamNetworkResponse:IAMNetworkResponse = withContext(Dispatchers.IO) {
        // The current user is read when this block runs, at request time, and is not passed in by
        // the caller.
        return@withContext accountsHandler.putImage(
            context,
            IAMOAuth2SDKImpl.getCurrentUserData(),
            iamToken,
            photo,
            visibility
        )
    }

    withContext(Dispatchers.Main) {
        evaluatePhotoUpdate(iamNetworkResponse, photoUploadCallback)
    }
}
