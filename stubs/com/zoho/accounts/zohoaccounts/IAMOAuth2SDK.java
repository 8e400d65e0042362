// Plain stand-in for the sign-in SDK's public IAMOAuth2SDK (com.zoho.accounts.zohoaccounts); only the
// calls the app makes. It keeps the signed-in account and its access token in SharedPreferences and
// forgets them on logout. Its "login screen" and "sign-up screen" show nothing: they pick the stand-in
// account (Test User, test.user@example.com) and report success to the callback.
package com.zoho.accounts.zohoaccounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public class IAMOAuth2SDK {
    private static final String PREFS = "IAMOAuth2SDK";
    private static final String KEY_ZUID = "zuid";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "displayName";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_TOKEN = "accessToken";
    private static final String KEY_SCOPES = "scopes";

    /** The account the stand-in login screen picks. */
    public static final String STAND_IN_ZUID = "10000001";
    public static final String STAND_IN_NAME = "Test User";
    public static final String STAND_IN_EMAIL = "test.user@example.com";
    public static final String STAND_IN_LOCATION = "us";

    private static IAMOAuth2SDK instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String scopes = "";
    private String clientName = "";

    private IAMOAuth2SDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One instance per application (a new Application, as in each test run, gets a new one). */
    public static synchronized IAMOAuth2SDK getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new IAMOAuth2SDK(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void init(String scopes, String clientName, boolean showLog) {
        this.scopes = scopes;
        this.clientName = clientName;
    }

    public boolean isUserSignedIn() {
        return prefs().getString(KEY_ZUID, null) != null && prefs().getString(KEY_TOKEN, null) != null;
    }

    public UserData getCurrentUser() {
        SharedPreferences p = prefs();
        String zuid = p.getString(KEY_ZUID, null);
        if (zuid == null) {
            return null;
        }
        return new UserData(zuid, p.getString(KEY_EMAIL, null), p.getString(KEY_NAME, null),
                p.getString(KEY_LOCATION, STAND_IN_LOCATION), p.getString(KEY_SCOPES, scopes), null);
    }

    /** Gives the stored access token, or no_user when nobody is signed in. */
    public void getToken(IAMTokenCallback callback) {
        String token = prefs().getString(KEY_TOKEN, null);
        callback.onTokenFetchInitiated();
        if (isUserSignedIn()) {
            callback.onTokenFetchComplete(new IAMToken(token));
        } else {
            callback.onTokenFetchFailed(IAMErrorCodes.no_user);
        }
    }

    public void presentAccountChooser(Activity activity, IAMTokenCallback callback) {
        presentAccountChooser(activity, callback, null);
    }

    public void presentAccountChooser(Activity activity, IAMTokenCallback callback, Map<String, String> params) {
        signInStandInAccount(callback);
    }

    public void presentSignUpScreen(Activity activity, IAMTokenCallback callback) {
        signInStandInAccount(callback);
    }

    public void presentSignUpScreen(Activity activity, IAMTokenCallback callback, Map<String, String> params) {
        signInStandInAccount(callback);
    }

    public void presentSignUpScreen(Activity activity, IAMTokenCallback callback, String customSignUpURL,
                                    Map<String, String> params, String cnSignUpURL) {
        signInStandInAccount(callback);
    }

    /** The stand-in accounts need no URL transformation. */
    public String transformURL(String url) {
        return url;
    }

    /**
     * The browser's redirect back into the app after a sign-in there. The stand-in's sign-in
     * screens finish at once, so no sign-in waits for a redirect: it closes the redirect screen.
     */
    public void handleRedirection(Activity activity) {
        activity.finish();
    }

    public void logoutAndRemoveCurrentUser(OnLogoutListener listener) {
        boolean removed = prefs().edit().clear().commit();
        if (listener != null) {
            if (removed) {
                listener.onLogoutSuccess();
            } else {
                listener.onLogoutFailed();
            }
        }
    }

    /**
     * The stand-in login screen: stores the stand-in account with a new access token, then reports
     * success on the main thread, as the real screen does when it closes.
     */
    private void signInStandInAccount(IAMTokenCallback callback) {
        final String token = "1000." + UUID.randomUUID().toString().replace("-", "");
        prefs().edit()
                .putString(KEY_ZUID, STAND_IN_ZUID)
                .putString(KEY_EMAIL, STAND_IN_EMAIL)
                .putString(KEY_NAME, STAND_IN_NAME)
                .putString(KEY_LOCATION, STAND_IN_LOCATION)
                .putString(KEY_SCOPES, scopes)
                .putString(KEY_TOKEN, token)
                .commit();
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenFetchInitiated();
                    callback.onTokenFetchComplete(new IAMToken(token));
                }
            });
        }
    }

    public interface OnLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed();
    }
}
