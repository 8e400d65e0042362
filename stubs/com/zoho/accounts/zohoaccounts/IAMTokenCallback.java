// Plain stand-in for the sign-in SDK's public IAMTokenCallback (com.zoho.accounts.zohoaccounts): the
// result of a token request or of the login screen.
package com.zoho.accounts.zohoaccounts;

public abstract class IAMTokenCallback {
    public void onTokenFetchInitiated() {
    }

    public abstract void onTokenFetchComplete(IAMToken iamToken);

    public abstract void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
