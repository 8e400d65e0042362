/*
 * Each SDK logout callback is forwarded to the matching method of the single listener given at
 * construction, with no other state or work.
 */
package com.zoho.survey.authentication;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

/**
 * Relays the SDK's logout result to an IamLogoutListener.
 */
public class IAMLogoutCallBack implements IAMOAuth2SDK.OnLogoutListener {
    private final IamLogoutListener logoutListener;

    /**
     * A null listener is accepted here but throws NullPointerException once the SDK reports a
     * result.
     */
    public IAMLogoutCallBack(IamLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void onLogoutSuccess() {
        logoutListener.onLogOutSuccess();
    }

    @Override
    public void onLogoutFailed() {
        logoutListener.onLogOutFailed();
    }
}
