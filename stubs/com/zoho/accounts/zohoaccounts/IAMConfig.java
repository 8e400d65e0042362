// Plain stand-in for the sign-in SDK's public IAMConfig (com.zoho.accounts.zohoaccounts); only the
// builder call the app makes.
package com.zoho.accounts.zohoaccounts;

public class IAMConfig {
    private static boolean migratedFromV2;

    public static boolean isMigratedFromV2() {
        return migratedFromV2;
    }

    public static class Builder {
        private static final Builder builder = new Builder();

        public static Builder getBuilder() {
            return builder;
        }

        public Builder isMigratedFromV2(boolean migrated) {
            migratedFromV2 = migrated;
            return this;
        }
    }
}
