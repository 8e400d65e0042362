// Plain stand-in for the sign-in SDK's public IAMErrorCodes (com.zoho.accounts.zohoaccounts); only the
// codes and the member the app calls.
package com.zoho.accounts.zohoaccounts;

public enum IAMErrorCodes {
    NETWORK_ERROR("Network error"),
    user_cancelled("User cancelled"),
    no_user("No user signed in"),
    invalid_mobile_code("Invalid mobile code"),
    inactive_refreshtoken("Inactive refresh token");

    private final String description;

    IAMErrorCodes(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
