/*
 * Token callback for a photo upload. Once a token arrives, it starts sdk.updateProfile with the
 * stored photo, visibility and callback. A failed fetch goes to the SDK's invalid-token handling.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility

class UpdateProfileTokenCallback(
    private val photoUploadCallback: PhotoUploadCallback?,
    private val sdk: IAMOAuth2SDKImpl,
    private val context: Context,
    private val photo: ByteArray,
    private val visibility: PhotoVisibility
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(iamToken: IAMToken) {
        sdk.updateProfile(context,iamToken, photo, visibility,photoUploadCallback)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        val iamToken = IAMToken(errorCode)
        // Wraps the error code in a token and passes the current user with a null callback, so
        // photoUploadCallback gets nothing from this path.
        sdk.internalHandleInvalidToken(IAMOAuth2SDKImpl.getCurrentUserData(),iamToken,null)
    }

    override fun onTokenFetchInitiated() {
        photoUploadCallback?.onPhotoUploadInitiated()
    }
}
