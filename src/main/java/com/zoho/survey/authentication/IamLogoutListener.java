package com.zoho.survey.authentication;

/**
 * Result of IamManager's logOutAndRemoveUser.
 */
public interface IamLogoutListener {
    void onLogOutSuccess();

    void onLogOutFailed();
}
