package com.zoho.survey.authentication;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;

/**
 * Result of an access-token request made through IamManager; IAMTokenCallBack relays the SDK's
 * callback to it. onAppLoggedOut reports a forced logout after an unusable session.
 */
public interface IAMTokenFetchListener {
    void onTokenFetchedInitiated();

    void onTokenFetched(IAMToken iamToken);

    void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);

    void onAppLoggedOut();
}
