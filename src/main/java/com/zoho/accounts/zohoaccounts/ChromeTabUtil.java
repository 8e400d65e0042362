/*
 * Opens a URL either in a Custom Tab or, as a fallback, in WebViewActivity, keeping one
 * browser-service connection per instance. The full constructor binds at once to a chosen Custom
 * Tabs browser; when the service connects, the client and a lazily made session are stored and the
 * URL is pre-announced with mayLaunchUrl. launchChromeTab then builds the tab intent from that
 * session, with toolbar colour, animations, a feedback menu item and an optional DC switch button.
 * If binding cannot start, or launching throws, the same URL and urlFor go to WebViewActivity
 * instead; unBind releases the connection and clears the client and session.
 */
package com.zoho.accounts.zohoaccounts;

import options.EncryptedBody;

import resources.ResourceUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.FragmentActivity;

import com.zoho.accounts.zohoaccounts.constants.ResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ChromeTabUtil {
    /**
     * The package name for Google Chrome
     */
    private static final String CHROME_PACKAGE = "com.android.chrome";
    /**
     * urlFor is 0 for the login flow and 1 for sign-up in the branches below; other values get no
     * DC button and no re-presentation.
     */
    private int color,urlFor;
    private Context context;
    /**
     * browserPackageName is set by bind() and stays null when no Custom Tabs browser qualifies.
     */
    private String url,browserPackageName;
    private ServiceCallback callback;
    private CustomTabsServiceConnection connection;
    private CustomTabsClient tabClient;
    private CustomTabsSession session;
    private CustomTabsCallback customTabsCallback;

    /**
     * Binding starts here, so callback must be non-null before the service can call connected() or
     * disconnected().
     */
    public ChromeTabUtil(Context context, String url, int urlFor, int color, ServiceCallback callback, CustomTabsCallback tabsCallback) {
        this.context = context;
        this.url = url;
        this.urlFor = urlFor;
        // A color of -2 means the toolbar takes the parent app's colorPrimary resource instead of
        // a given value.
        if (color != -2) {
            this.color = color;
        } else {
            this.color = ResourceUtils.getColor(context, PreferenceHelper.getResourseIdFromParentApp(ResourceType.color, "colorPrimary", context));
        }
        this.callback = callback;
        this.customTabsCallback = tabsCallback;
        bind();
    }

    public void launchChromeTab() {
        launchChromeTab(IAMConfig.getInstance().isForceWebView());
    }
    /**
     * Any exception from building or launching the Custom Tab falls back to WebViewActivity; only
     * a NullPointerException from that fallback is caught, so other failures there propagate.
     */
    public void launchChromeTab(boolean isForceWebView) {
        Log.networkLog(url);
        try {
            if (!isForceWebView) {
                CustomTabsIntent customTabsIntent = buildCustomTabsIntent();
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } else {
                launchWebView(context, url, urlFor);
            }
        } catch (Exception e) {
            LogUtil.sendLogs(e, context);
            try {
                launchWebView(context, url, urlFor);
            }catch (NullPointerException e2) {
                LogUtil.sendLogs(e2, context);
            }
        }
    }

    /**
     * The two short constructors never call bind(), so context stays null until setContext is
     * called.
     */
    public ChromeTabUtil() {
    }

    public ChromeTabUtil(int urlFor) {
        this.urlFor = urlFor;
    }

    /**
     * Returns early when a client is already connected, so a second call does not open another
     * connection.
     */
    private void bind() {
        if (tabClient != null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                ChromeTabUtil.this.tabClient = client;
                callback.connected(client);
                // Warmup and mayLaunchUrl let the browser prepare and prefetch the page before
                // launchChromeTab runs; getSession is null-safe since tabClient is set just above.
                client.warmup(0L);
                CustomTabsSession session = getSession();
                if (session != null) {
                    session.mayLaunchUrl(Uri.parse(url), null, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The context is dropped here, so later calls that use it need setContext first.
                tabClient = null;
                context = null;
                callback.disconnected();
            }
        };
        browserPackageName = getBrowserName(getCustomTabsPackages(context));
        try {
            // The 500 ms fallback is only scheduled when no browser qualifies or
            // bindCustomTabsService returns false; a bind that succeeds but never connects gets no
            // timeout.
            if(browserPackageName == null || !CustomTabsClient.bindCustomTabsService(context,browserPackageName, connection)) {
                // Fall back to the web view if no custom tab service got connected in time
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Checked after the delay so that a connection arriving within 500 ms cancels
                    // the switch to the web view.
                    if(tabClient == null) {
                        unBind();
                        if (context instanceof Activity){
                            ((ChromeTabActivity) context).setUserClosing();
                            ((Activity) context).finish();
                        }
                        launchWebView(context, url, urlFor);
                            context = null;
                    }
                },500);
            }
        } catch (Exception e) {
            LogUtil.sendLogs(e,context);
        }
    }

    /**
     * Without a connected client getSession returns null, and the builder then makes an intent
     * with no session.
     */
    private CustomTabsIntent buildCustomTabsIntent() {
        CustomTabsSession tabsSession = getSession();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(tabsSession);
        builder.setShowTitle(true);
        builder.setToolbarColor(color);
        if (IAMConfig.getInstance().hasAnimation()) {
            builder.setStartAnimations(context, IAMConfig.getInstance().getCustomTabStartEnterAnimation(), IAMConfig.getInstance().getCustomTabStartExitAnimation());
            builder.setExitAnimations(context, IAMConfig.getInstance().getCustomTabFinishEnterAnimation(), IAMConfig.getInstance().getCustomTabFinishExitAnimation());
        }
        if (IAMConfig.getInstance().isShouldShowFeedBackTagInToolbar()) {
            Intent feedbackIntent = new Intent(context, CustomTabReceiver.class);
            feedbackIntent.putExtra("feedback", true);
            // FLAG_UPDATE_CURRENT with request code 100 refreshes the extras of a matching earlier
            // feedback PendingIntent instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, feedbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addMenuItem("Feedback", pendingIntent);
        }
        // The DC switch button needs shouldShowDCTag and more than one supported DC; for sign-up
        // at least one DC must also have a sign-up URL, so three DCs all lacking one show no
        // button.
        if (urlFor==0 || urlFor==1) {
            List<ZIAMLoginModel> supportedDCs = IAMConfig.getInstance().getSupportedDCs();
            boolean hasMoreThanOneDc = IAMConfig.getInstance().shouldShowDCTag() && supportedDCs.size() > 1;
            if (urlFor==1) {
                hasMoreThanOneDc = hasMoreThanOneDc && supportedDCs.stream().anyMatch(model->model.getSignUPURL()!=null);
            }
            if (hasMoreThanOneDc) {
                int drawableId = R.drawable.dc_switch;
                Intent dcSwitchIntent = new Intent(context,CustomTabReceiver.class);
                dcSwitchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dcSwitchIntent.putExtra("com.zoho.accounts.url_for",urlFor);
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the
                // receiver always gets the current urlFor extra.
                PendingIntent dcSwitchPendingIntent = PendingIntent.getBroadcast(context,0,dcSwitchIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                Bitmap dcActionIcon = BitmapFactory.decodeResource(context.getResources(), drawableId);
                builder.setActionButton(dcActionIcon, "DC SWITCH", dcSwitchPendingIntent, true);
            }
        }
        return builder.build();
    }

    /**
     * Returns null on an empty list, which makes bind() take the web view fallback.
     */
    private String getBrowserName(List<CustomTabBrowser> customTabsPackages) {
        if (!customTabsPackages.isEmpty()) {
            return getOtherBrowser(customTabsPackages);
        }
        return null;
    }

    /**
     * Collects packages that handle a VIEW intent and also resolve the Custom Tabs service action,
     * marking the one the system resolves by default.
     */
    private static ArrayList<CustomTabBrowser> getCustomTabsPackages(Context context) {
        ArrayList<CustomTabBrowser> pkgNames = new ArrayList<>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            // Get default VIEW intent handler.
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.zoho.com"));
            List<ResolveInfo> resolvedActivityList = null;
            ResolveInfo defaultResolveInfo = null;
            // Get all apps that can handle VIEW intents.
            resolvedActivityList = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL);
            defaultResolveInfo = pm.resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedActivityList != null && !resolvedActivityList.isEmpty()) {
                for (ResolveInfo info : resolvedActivityList) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                    serviceIntent.setPackage(info.activityInfo.packageName);
                    // Check if this package also resolves the Custom Tabs service.
                    if (pm.resolveService(serviceIntent, 0) != null) {
                        String defaultBrowser = null;
                        if (defaultResolveInfo != null && defaultResolveInfo.activityInfo != null) {
                            defaultBrowser = defaultResolveInfo.activityInfo.packageName;
                        }
                        if (defaultBrowser != null && defaultBrowser.equals(info.activityInfo.packageName)) {
                            pkgNames.add(new CustomTabBrowser(info.activityInfo.packageName, true));
                        } else {
                            pkgNames.add(new CustomTabBrowser(info.activityInfo.packageName));
                        }
                    }
                }
            }
        }
        // A package stored under problematic_browser is removed by List.remove, which drops the
        // first entry equal to a CustomTabBrowser built from that name.
        String problematicBrowser = PreferenceHelper.getFromStoredPref(context,"problematic_browser");
        if(problematicBrowser!=null) {
            CustomTabBrowser criteriaTobeRemoved = new CustomTabBrowser(problematicBrowser);
            pkgNames.remove(criteriaTobeRemoved);
        }
        return pkgNames;
    }

    /**
     * The match index is reused for dc_base_url_list, so both arrays must be in the same order.
     * With no match the loop ends on the last index and the recheck fails, giving null; an empty
     * dc_list leaves pos at -1, also null.
     */
    private static String getDcBaseUrl(Context context, String dc) {
        int pos = -1;
        for (String s : context.getResources().getStringArray(R.array.dc_list)) {
            pos++;
            if (dc.equals(s)) {
                // Matching the cn DC also turns off the DC flag in the shared config builder as a
                // side effect.
                if("cn".equals(dc)){
                    IAMConfig.Builder.getBuilder().showDCFlag(false);
                }
                break;
            }
        }
        if (pos < 0 || !dc.equals(context.getResources().getStringArray(R.array.dc_list)[pos])) {
            return null;
        }
        return context.getResources().getStringArray(R.array.dc_base_url_list)[pos];
    }

    /**
     * Returns the base url of the MDM configured default DC if one is available
     *
     * @param context      Context that is used to access the resources
     * @param current_base_url The base url read from the last selected DC or default DC
     */
    public static String getIfDefaultDCSelected(Context context, String current_base_url) {
        String baseUrl = current_base_url;
        String mdmDefaultDC = IAMConfig.getInstance().getMdmDefaultDC();
        if (mdmDefaultDC != null) {
            // The configured DC is lower-cased before the exact comparison against dc_list
            // entries; with no match the current base URL is kept.
            String dcBaseUrl = getDcBaseUrl(context, mdmDefaultDC.toLowerCase());
            if (dcBaseUrl != null) {
                baseUrl = dcBaseUrl;
            }
        }
        return baseUrl;
    }


    /**
     * Priority: CHROME_PACKAGE when getChromeAsDefaultCustomTab is set and it is installed, else
     * the first entry marked default, else the first entry. For example [A, B default] yields B.
     * The list must not be empty.
     */
    private String getOtherBrowser(List<CustomTabBrowser> customTabBrowsers) {
        String browserPackage = null;
        String defaultPackageName = null;
        for (CustomTabBrowser customTabBrowser : customTabBrowsers) {
            if (CHROME_PACKAGE.equals(customTabBrowser.getPackageName())) {
                browserPackage = customTabBrowser.getPackageName();
            }
            if (customTabBrowser.isDefault() && defaultPackageName == null) {
                defaultPackageName = customTabBrowser.getPackageName();
            }
        }
        if (IAMConfig.getInstance().getChromeAsDefaultCustomTab() && browserPackage != null) {
            return browserPackage;
        }
        if (defaultPackageName == null) {
            return customTabBrowsers.get(0).getPackageName();
        }
        return defaultPackageName;
    }

    /**
     * The session is made once per client and reset to null when the client is gone, so a session
     * from an old connection is never returned.
     */
    private CustomTabsSession getSession() {
        if (tabClient == null) {
            session = null;
        } else if (session == null) {
            session = tabClient.newSession(customTabsCallback);
        }
        return session;
    }

    public interface ServiceCallback {
        void connected(CustomTabsClient tabsClient);
        void disconnected();
    }

    /**
     * Returns true when the URL has no state query parameter.
     */
    public boolean checkForState(String url){
        return Uri.parse(url).getQueryParameter("state") == null;
    }

    public String getBrowserPackageName(){
        return browserPackageName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Extra parameters are appended only when the URL lacks a state parameter, so a URL already
     * carrying state is returned unchanged; a missing extra returns null.
     */
    public String getUrlToLoadInBrowser(Intent intent,HashMap<String,String> additionalParams) {
        String url = intent.getStringExtra("com.zoho.accounts.url");
        if (additionalParams!=null && url!=null && checkForState(url)) {
            url =  URLUtils.appendParamMap(Uri.parse(url),additionalParams).toString();
        }
        return url;
    }
    public void launchWebView(Context context, String loadUrl,int urlFor) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.zoho.accounts.url", loadUrl);
        intent.putExtra("com.zoho.accounts.url_for", urlFor);
        startActivityOfChromeTab(intent,context);
    }

    /**
     * Nothing happens without a token callback; urlFor 0 re-presents login with forcedFindAccount,
     * 1 re-presents sign-up, and other values are ignored.
     */
    public void presentBrowserAgain(FragmentActivity errorCode, Boolean forcedFindAccount) {
        IAMConfig.getInstance().getCurrentZIAMModel().getLoginParams();
        if (IAMOAuth2SDKImpl.Companion.getTokenCallback() != null) {
            switch (urlFor) {
                case 0:
                    IAMOAuth2SDKImpl.Companion.getInstance(errorCode)
                            .presentLoginScreen(errorCode, forcedFindAccount);
                    break;

                case 1:
                    IAMOAuth2SDK
                            .getInstance(errorCode)
                            .presentSignUpScreen(errorCode, IAMOAuth2SDKImpl.Companion.getTokenCallback());
                    break;
            }
        }
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since Android refuses to start an
     * activity outside a task. Both branches apply the configured start animation when
     * hasActivityAnimation is set.
     */
    public void startActivityOfChromeTab(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(IAMConfig.getInstance().hasActivityAnimation())
            {
                context.startActivity(intent, EncryptedBody.makeCustomAnimation(context,IAMConfig.getInstance().getActivityStartEnterAnimation(),IAMConfig.getInstance().getActivityStartExitAnimation()).toBundle());
            }
            else
            {
                context.startActivity(intent);
            }
        } else {
            if(IAMConfig.getInstance().hasActivityAnimation())
            {
                ((Activity)context).startActivity(intent, EncryptedBody.makeCustomAnimation(context,IAMConfig.getInstance().getActivityStartEnterAnimation(),IAMConfig.getInstance().getActivityStartExitAnimation()).toBundle());
            }
            else
            {
                ((Activity)context).startActivity(intent);
            }
        }
    }
    
    /**
     * Does nothing if already unbound; exceptions from unbindService are logged rather than
     * thrown. Clearing all three fields lets a later bind() connect afresh.
     */
    public void unBind() {
        if (connection == null)
            return;
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            LogUtil.sendLogs(e,context);
        }
        tabClient = null;
        session = null;
        connection = null;
    }
}
