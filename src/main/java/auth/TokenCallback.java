package auth;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;

/**
 * Steps of one OAuth token fetch made through account.AccountHelper.getAccessToken: the fetch
 * starts, then either a token arrives or it fails, and then it finishes.
 */
public interface TokenCallback {
    void onStart();

    void onError(IAMErrorCodes iamErrorCodes);

    void onTokenReceived(IAMToken iamToken);

    void onFinish();
}
