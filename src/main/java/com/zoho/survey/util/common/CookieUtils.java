/*
 * Manages the WebView cookie store through CookieManager and the CookieSyncManager singleton.
 * syncCookies and getCookieSyncManIns create that singleton on demand before flushing, so callers
 * need no setup order. setCookieForZoho adds a session ticket cookie for matching hosts.
 * clearCookieByUrl finds every cookie name stored for a URL and overwrites each one. Most methods
 * log exceptions instead of throwing them.
 */
package com.zoho.survey.util.common;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.constants.SurveyConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

public class CookieUtils
{
    /**
     * Uses the process-wide default CookieManager. If obtaining it fails, the failure is logged
     * and nothing is changed.
     */
    public static void customizeCookie(String url)
    {
        try {
            customizeCookie(url, CookieManager.getInstance());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Cookie acceptance must be on before the WebView stores anything, so it is set first and then
     * flushed through syncCookies.
     */
    public static void customizeCookie(String url, CookieManager cookieManager)
    {
        try {
            cookieManager.setAcceptCookie(true);

            syncCookies();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * CookieSyncManager.getInstance throws IllegalStateException until createInstance has run. The
     * singleton is created on that exception, and again on a null result, before it is fetched a
     * final time and synced.
     */
    public static void syncCookies()
    {
        try {
            CookieSyncManager cookieSyncMan = null;
            try {
                cookieSyncMan = getCookieSyncManIns();
            }
            catch (IllegalStateException e) {
                createCookieSyncManIns();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            cookieSyncMan = getCookieSyncManIns();
            if (cookieSyncMan == null) {
                createCookieSyncManIns();
                cookieSyncMan = getCookieSyncManIns();
            }
            cookieSyncMan.sync();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * createInstance needs a Context, and the delegate singleton is passed as that Context.
     */
    public static void createCookieSyncManIns()
    {
        try {
            CookieSyncManager.createInstance(ZSurveyDelegate.getInstance());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * On IllegalStateException the singleton is created and fetched again. Errors from that retry
     * are not caught here and reach the caller. Any other exception is logged and gives null.
     */
    public static CookieSyncManager getCookieSyncManIns()
    {
        try {
            return CookieSyncManager.getInstance();
        }catch (IllegalStateException e) {
            createCookieSyncManIns();
            return CookieSyncManager.getInstance();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Adds the cookie named SurveyConstants.zs_IAM_TICKET, holding the delegate's ticket, for
     * hosts ending in ".zoho.com". An unparseable URL leaves uri null, so no cookie is set. The
     * 50 ms wait runs in both cases.
     */
    public static void setCookieForZoho(String url, CookieManager cookieManager)
    {
        try {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch(URISyntaxException ignored) {
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
            String domain1 = null;
            if (uri != null)
                domain1= uri.getHost();
            if ((domain1 != null) && ((domain1.endsWith(".zoho.com")))) {
                cookieManager.setCookie(domain1, SurveyConstants.zs_IAM_TICKET + "=" + ZSurveyDelegate.getInstance().ticket);
                CookieSyncManager.getInstance().startSync();
            }
            CommonUIOperations.waitForTime(50L);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void clearCookieByUrl(String url, CookieManager cookieManager, CookieSyncManager cookieSyncManager)
    {
        try {
            String socialurl = Uri.parse(url).getHost();
            clearCookieByUrlInternal(url, cookieManager, cookieSyncManager);
            clearCookieByUrlInternal("http://." + socialurl, cookieManager, cookieSyncManager);
            clearCookieByUrlInternal("https://." + socialurl, cookieManager, cookieSyncManager);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Each cookie name found for the URL is rewritten with the value -1. sync runs only when at
     * least one name was found, and an empty URL does nothing.
     */
    public static void clearCookieByUrlInternal(String url, CookieManager cookieManager, CookieSyncManager syncManager)
    {
        try {
            if (!TextUtils.isEmpty(url)) {
                Vector<String> cookieNames = getCookieNamesByUrl(cookieManager.getCookie(url));
                if ((cookieNames != null) && (!cookieNames.isEmpty())) {
                    for (int i = 0; i < cookieNames.size(); i++) {
                        cookieManager.setCookie(url, cookieNames.get(i) + "=-1");
                    }
                    syncManager.sync();
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Takes a Cookie header value, for example "a=1; b=2", splits it on ';' and gets ["a","b"]
     * from the array overload. Null or empty input returns null.
     */
    public static Vector<String> getCookieNamesByUrl(String Cookie)
    {
        try {
            if (!TextUtils.isEmpty(Cookie)) {
                String[] str1 = Cookie.split(";");
                return getCookieNamesByUrl(str1);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Each entry is trimmed in place, so the caller's array is changed. The text before the first
     * '=' is kept and entries without '=' are skipped. For " a=1" the name is "a". An input with
     * no names gives null, not an empty Vector.
     */
    public static Vector<String> getCookieNamesByUrl(String[] cookies)
    {
        Vector<String> count = null;
        try {
            Vector<String> v = new Vector<>();
            for (int i = 0; i < cookies.length; ++i) {
                cookies[i] = cookies[i].trim();
                if (!TextUtils.isEmpty(cookies[i])) {
                    if(cookies[i].contains("="))
                        v.add(cookies[i].split("=")[0]);
                }
            }
            return (v.isEmpty() ? count : v);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }
}
