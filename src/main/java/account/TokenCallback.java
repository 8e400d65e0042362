package account;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;

/**
 * Outcome of a sign-in or sign-up started through AccountHelper: a token for the new session, or
 * the error that ended it.
 */
public interface TokenCallback {
    void onIamTokenReceived(IAMToken iamToken);

    void onIamError(IAMErrorCodes iamErrorCodes);
}
