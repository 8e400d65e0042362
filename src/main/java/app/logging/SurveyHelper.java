/*
 * Static helpers that pass the survey delegate's instance as the context to the account helper for
 * URL checks, access tokens and data-centre URL rewriting, and that build user-agent strings from
 * an app-name resource plus the installed version name. Failures are logged through LogUtils and
 * swallowed, so callers get null, an unchanged value or no result instead of an exception.
 */
package app.logging;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zoho.survey.ZSurveyDelegate;

import res.StringIds;
import account.AccountHelper;
import auth.TokenCallback;

public abstract class SurveyHelper {

    public static boolean isAllowedUrl(String url) {
        return AccountHelper.isAllowedUrl(ZSurveyDelegate.getInstance(), url);
    }

    /**
     * An exception from the account helper is logged and not rethrown, and this method does not
     * itself report that failure to tokenCallback.
     */
    public static void getAccessToken(TokenCallback tokenCallback) {
        try {
            AccountHelper.getAccessToken(ZSurveyDelegate.getInstance(), tokenCallback);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The URL as the sign-in SDK transforms it for the account's data centre. Returns null on any exception.
     */
    public static String getTransformedUrl(String url) {
        try {
            Context context = ZSurveyDelegate.getInstance();

            return AccountHelper.getTransformedUrl(context, url);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Volley's retry count for a request method: 2 for GET (0), 1 for every other method.
     */
    public static int getMaxRetries(int method) {
        return method == 0 ? 2 : 1;
    }

    /**
     * Replaces the "Mozilla/5.0" token of the web view's current agent with the base agent, e.g.
     * "Mozilla/5.0 (Linux...)" becomes "Name/3.1 (Linux...)"; an agent without that token is
     * copied unchanged, and any exception is only logged.
     */
    public static void applyUserAgent(WebView webView, WebSettings webSettings) {
        try {
            try {
                String userAgentString = webView.getSettings().getUserAgentString();
                webSettings.setUserAgentString(userAgentString.replace("Mozilla/5.0", getBaseUserAgent(ZSurveyDelegate.getAppContext())));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static String buildUserAgent(Context context) {
        String userAgent = getBaseUserAgent(context);
        try {
            // When the http.agent property is unset, getProperty returns null and the result
            // starts with the text "null".
            String httpAgent = System.getProperty("http.agent");
            userAgent = httpAgent + " " + userAgent;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return userAgent;
    }

    public static String getBaseUserAgent(Context context) {
        String userAgent = context.getResources().getString(StringIds.user_agent_name) + "/";
        // Stays "0" when the package lookup throws, so the agent becomes the resource name
        // followed by "/0".
        String appVersion = "0";
        try {
            String packageName = context.getPackageName();
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return userAgent + appVersion;
    }
}
