// Plain stand-in for the sign-in SDK's public UserData (com.zoho.accounts.zohoaccounts): the signed-in
// account; only the members the app calls.
package com.zoho.accounts.zohoaccounts;

public class UserData {
    private final String zuid;
    private final String email;
    private final String displayName;
    private final String location;
    private final String currScopes;
    private final String accountsBaseURL;

    public UserData(String zuid, String email, String displayName, String location, String currScopes, String accountsBaseURL) {
        this.zuid = zuid;
        this.email = email;
        this.displayName = displayName;
        this.location = location;
        this.currScopes = currScopes;
        this.accountsBaseURL = accountsBaseURL;
    }

    public String getZuid() {
        return zuid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The data centre of the account ("us", "eu", "in", "au", "cn"). */
    public String getLocation() {
        return location;
    }

    public String getCurrScopes() {
        return currScopes;
    }

    public boolean isSSOAccount() {
        return false;
    }

    public String getAccountsBaseURL() {
        return accountsBaseURL;
    }

    /** Data of a data-centre-located account; the stand-in accounts have none. */
    public DCLData getDclData() {
        return null;
    }

    /** Plain stand-in for the SDK's DCLData. */
    public static class DCLData {
        private final String accountsUrl;
        private final String baseDomain;
        private final boolean prefixed;
        private final String location;

        public DCLData(String accountsUrl, String baseDomain, boolean prefixed, String location) {
            this.accountsUrl = accountsUrl;
            this.baseDomain = baseDomain;
            this.prefixed = prefixed;
            this.location = location;
        }

        public String getAccountsUrl() {
            return accountsUrl;
        }

        public String getBaseDomain() {
            return baseDomain;
        }

        public boolean isPrefixed() {
            return prefixed;
        }

        public String getLocation() {
            return location;
        }
    }
}
