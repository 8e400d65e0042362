/*
 * Prepares WebView cookies for app requests. initCookieSync creates the process-wide
 * CookieSyncManager. getCookieSyncManager and syncCookies recover from a missing manager by
 * creating it and fetching it again. acceptCookies and enableAndSync turn cookie acceptance on and
 * then sync. setSessionCookie sets the app's session cookie only for hosts under one fixed domain
 * suffix. Every method catches its exceptions and sends them to logException instead of
 * rethrowing.
 */
package app.logging;

import static app.logging.LogUtils.logException;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zoho.survey.ZSurveyDelegate;

import java.net.URI;
import java.net.URISyntaxException;

import config.ApiConfig;

public abstract class CookieUtils
{
    /**
     * Binds the manager to the context from ZSurveyDelegate.getInstance(); the recovery paths
     * below call this when no manager exists yet.
     */
    public static void initCookieSync()
    {
        try
        {
            CookieSyncManager.createInstance(ZSurveyDelegate.getInstance());
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    public static void acceptCookies(String cookieUrl)
    {
        try
        {
            enableAndSync(cookieUrl, CookieManager.getInstance());
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * Acceptance is switched on before syncCookies runs, so the sync pushes cookie state with
     * acceptance already enabled.
     */
    public static void enableAndSync(String url, CookieManager cookieManager)
    {
        try
        {
            cookieManager.setAcceptCookie(true);
            syncCookies();
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * CookieSyncManager.getInstance() throws IllegalStateException until createInstance has run;
     * this catch creates the manager and retries once. Any other exception yields null.
     */
    public static CookieSyncManager getCookieSyncManager()
    {
        try
        {
            return CookieSyncManager.getInstance();
        }
        catch (IllegalStateException e)
        {
            initCookieSync();
            return CookieSyncManager.getInstance();
        }
        catch (Exception e)
        {
            logException(e);
        }
        return null;
    }


    /**
     * A URL that fails to parse leaves domain null, so no cookie is set but the 50 ms pause still
     * runs.
     */
    public static void setSessionCookie(String requestUrl, CookieManager cookieManager)
    {
        String domain = null;
        try
        {
            domain = new URI(requestUrl).getHost();
        }
        catch (URISyntaxException e)
        {
            // An invalid URL leaves the domain unset
        }
        catch (Exception e)
        {
            logException(e);
        }
        try
        {
            // Only a host ending in the suffix gets "cookieName=cookieValue". For example, a host
            // such as "other.example.org" is skipped.
            if (domain != null && domain.endsWith(".zoho.com"))
            {
                cookieManager.setCookie(domain, ApiConfig.cookieName + "=" + ZSurveyDelegate.getInstance().cookieValue);
                CookieSyncManager.getInstance().startSync();
            }
            ViewUtils.sleepQuietly(50L);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * Fetches the manager up to three times: once in the first block, once more in the second
     * block even when the first succeeded, and a final time after initCookieSync if the second
     * fetch returned null.
     */
    public static void syncCookies()
    {
        CookieSyncManager cookieSyncManager = null;

        try
        {
            cookieSyncManager = getCookieSyncManager();
        }
        catch (IllegalStateException e)
        {
            initCookieSync();
        }
        catch (Exception e)
        {
            logException(e);
        }

        try
        {
            cookieSyncManager = getCookieSyncManager();
            if (cookieSyncManager == null)
            {
                initCookieSync();
                cookieSyncManager = getCookieSyncManager();
            }
	       
            // Re-fetches the manager, creating it if needed.
            cookieSyncManager.sync();
        }
        catch (Exception e)
        {
            logException(e);
        }
    }
}
