package app.auth;

import android.content.Context;

import com.zoho.survey.authentication.IamLogoutListener;
import com.zoho.survey.authentication.IamManagerKt;

import config.ApiConfig;

/**
 * Session checks of the network layer, over the sign-in SDK.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * Whether the URL's host is one of the survey or accounts hosts that may receive the OAuth
     * header, or the server that ApiConfig's server setting names.
     */
    public static boolean isAllowedUrl(Context context, String url) {
        return ApiConfig.isServerUrl(context, url) || IamManagerKt.checkIfDomainIsValid(context, url);
    }

    /**
     * Signs the current user out of the SDK after the server rejected the session.
     */
    public static void reauthenticate(Context context, final ReauthCallback callback) {
        IamManagerKt.logOutAndRemoveUser(context, new IamLogoutListener() {
            @Override
            public void onLogOutSuccess() {
                callback.onSessionExpired();
            }

            @Override
            public void onLogOutFailed() {
                callback.onReauthFailed();
            }
        });
    }
}
