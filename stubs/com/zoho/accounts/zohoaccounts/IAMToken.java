// Plain stand-in for the sign-in SDK's public IAMToken (com.zoho.accounts.zohoaccounts): an OAuth
// access token and the extra headers to send with it; only the members the app calls.
package com.zoho.accounts.zohoaccounts;

import java.util.HashMap;
import java.util.Map;

public class IAMToken {
    private final String token;
    private final Map<String, String> requiredHeaderTokens;

    public IAMToken(String token) {
        this.token = token;
        this.requiredHeaderTokens = new HashMap<>();
    }

    public String getToken() {
        return token;
    }

    public Map<String, String> getRequiredHeaderTokens() {
        return requiredHeaderTokens;
    }
}
