/*
 * Holds the app's process-wide state and starts its libraries when the process starts. onCreate
 * sets the static instance first, then starts Firebase, picks the API region from useChinaServer,
 * starts analytics and the auth SDK, and finally copies stored preferences into fields. Shared
 * preferences, their editor and a Volley request queue are created lazily on first use and reused
 * afterwards. Survey response uploads go through taskQueue: enqueueTask starts the head only when
 * nothing is running, and advanceTaskQueue drops the head and starts the next one. getInstance,
 * and every static helper built on it, returns null or fails until onCreate has run.
 */
package com.zoho.survey;

import res.ViewIds;

import androidx.multidex.MultiDex;

import config.ApiConfig;
import config.RegionHelper;

import listener.ResponseListener;

import app.logging.SurveyResponseUploader;
import app.logging.LogUtils;
import app.logging.PreferenceStore;
import app.logging.ViewUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

import analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Locale;

import com.google.firebase.FirebaseApp;

/**
 * The application startup class.
 */
public class ZSurveyDelegate extends Application {

   /**
    * Default request tag, used by addToRequestQueue when the caller gives no tag.
    */
   public static final String TAG = ZSurveyDelegate.class.getSimpleName();
   /**
    * Assigned in onCreate and null before it, so getAppContext and getContext need onCreate to
    * have run.
    */
   public static ZSurveyDelegate instance;
   /**
    * Read it through getRequestQueue, which builds and starts it on first use; the field stays
    * null until then.
    */
   public RequestQueue requestQueue;

   /**
    * Static session values that resetSession blanks to empty strings.
    */
   public static String userName = "", zohoUserName = "", zohoTicket = "", insId = "";
   /**
    * The signed-in user's zuid: zuid is set by AuthenticationActivity, currentZuid by the automatic
    * login (app.onboarding.LoginFragment), userZuid from the user's details.
    */
   public static String zuid = "", currentZuid = "", userZuid = "";
   /** The signed-in user's email and photo URL, from the stored user details (ViewUtils.setUserDetails). */
   public static String email = "", avatarUrl = "";
   /** Plan restrictions of the selected portal; a feature stays enabled unless the plan turns it off. */
   public static boolean customReportEnabled = true, shareReportEnabled = true, scheduleReportEnabled = true,
           trendAnalyticEnabled = true, crossTabEnabled = true, filterEnabled = true;
   /** Key of the user's photo URL, read through SurveyHelper.getTransformedUrl. */
   public static String settingKey = "";
   /** Value of the sign-in cookie that CookieUtils sets for the web pages. */
   public String cookieValue = "";
   /**
    * serverPrefix is computed while the object is constructed, from useChinaServer at that moment.
    * loadPreferences later replaces it with the stored prefix if one exists.
    */
   public String ticket = "", insIdValue = null, defaultScope = null, serverPrefix = getDefaultServerPrefix();
   public String currentActivityName = null;

   /**
    * Chooses the "cn" server prefix, the CN region in initLogging, and skips the migration flag in
    * initAuth. It is read when those methods run, so changing it later does not reconfigure
    * anything already started.
    */
   public static boolean useChinaServer;
   /** Set when the update dialog sends the user to the store page. */
   public static boolean isUpdateChecked;
   /**
    * Static caches filled by getPrefs and getPrefsEditor; one editor object is handed to every
    * caller.
    */
   public static SharedPreferences prefs;
   public static SharedPreferences.Editor prefsEditor;
   /**
    * resetFlags sets every flag here back to true except flagPrimary, which it leaves alone.
    */
   public static boolean flagPrimary = false, flagLocaleSet = true,
           flagCacheEnabled = true, flagLoggingEnabled = true, flagAuthEnabled = true,
           flagAnalyticsEnabled = true, flagInitialized = true;

   /**
    * Stores upload tasks
    */
   public ArrayList taskQueue = new ArrayList();
   /**
    * True from the moment an uploader is started until advanceTaskQueue empties the queue.
    */
   public Boolean taskRunning = false;
   public Activity currentActivity = null;
   /**
    * While this is null, onConfigurationChanged leaves the locale alone.
    */
   public Locale currentLocale = null;

   /**
    * Stores completed upload tasks
    */
   public ArrayList completedTasks = new ArrayList();

   /**
    * Throws a NullPointerException if called before onCreate has set instance.
    */
   public static Context getAppContext() {
       return getInstance().getApplicationContext();
   }

   public static synchronized ZSurveyDelegate getInstance() {
       return instance;
   }

   /**
    * Puts every plan restriction back to enabled, before the restrictions of a portal are applied.
    */
   public static void resetRestrictions() {
      customReportEnabled = shareReportEnabled = scheduleReportEnabled = true;
      trendAnalyticEnabled = crossTabEnabled = filterEnabled = true;
   }

   /**
    * Reloads the user's name, email, zuid and photo URL from the stored user details.
    */
   public static void loadUserDetails() {
      ViewUtils.setUserDetails(PreferenceStore.getUserInfo(), null);
   }

   public static Context getContext() {
       return getAppContext();
   }

   /**
    * flagPrimary is not reset here.
    */
   public static void resetFlags() {
      try {
         flagInitialized = flagLocaleSet = flagCacheEnabled = flagAuthEnabled = flagLoggingEnabled = flagAnalyticsEnabled = true;
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * A null or empty tag becomes TAG, so every queued request has a tag that
    * RequestQueue.cancelAll can match. If queuing fails, the error is logged and the request is
    * dropped.
    */
   public void addToRequestQueue(Request req, String tag) {
      try {
         req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
         getRequestQueue().add(req);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   @Override
   public void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // MultiDex has to be installed in attachBaseContext, before classes from the secondary dex
      // files are loaded.
      MultiDex.install(this);
   }

   /**
    * The HTTP cache is cleared first, then the session strings are blanked and serverPrefix is
    * recomputed from the current useChinaServer. Stored preferences are not changed here.
    */
   public void resetSession() {
      try {
         clearCache();
         ticket = userName = zohoUserName = zohoTicket = insId = "";
         currentActivityName = defaultScope = null;
         serverPrefix = getDefaultServerPrefix();
         resetFlags();
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * If no queue exists yet, getRequestQueue creates one, so that its cache can be cleared.
    */
   public void clearCache() {
      try {
         Cache cache = getRequestQueue().getCache();
         cache.clear();
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Opens the private "ZSurveyPrefs" file once per process. If opening it throws, the error is
    * logged and null is returned.
    */
   public SharedPreferences getPrefs() {
      try {
         if (null == prefs) {
            prefs = getSharedPreferences("ZSurveyPrefs", MODE_PRIVATE); //No I18N
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return prefs;
   }

   /**
    * Every caller shares the same editor, so changes from different callers are saved together by
    * whichever caller commits or applies.
    */
   public SharedPreferences.Editor getPrefsEditor() {
      try {
         if (null == prefsEditor) {
            prefsEditor = getPrefs().edit();
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return prefsEditor;
   }

   public SharedPreferences getAppPref() {
       return getPrefs();
   }

   public SharedPreferences.Editor getAppPrefEditor() {
       return getPrefsEditor();
   }

   public Activity getCurrentActivity() {
       return currentActivity;
   }

   /**
    * Returns "cn" when useChinaServer is set and "us" otherwise. The final return is reached only
    * if an exception is thrown.
    */
   public String getDefaultServerPrefix() {
      try {
          return (ZSurveyDelegate.useChinaServer ? "cn" : "us");
      } catch (Exception e) {
          LogUtils.logException(e);
      }
      return "us";
   }

   /**
    * On first use this builds a disk cache in the app's cache directory of 1024 * 1024 = 1,048,576
    * bytes and a HurlStack network. It creates the queue with a single network dispatcher thread,
    * so network requests are sent one at a time, and starts it. Returns null if creation threw.
    */
   public RequestQueue getRequestQueue() {
      try {
         if (requestQueue == null) {
            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network, 1);
            requestQueue.start();
         }
      } catch (Exception e) {
         LogUtils.logException(e);
      }
      return requestQueue;
   }

   public void initLogging() {
      try {
         ApiConfig.configure(ZSurveyDelegate.useChinaServer ? RegionHelper.IDC_CN : RegionHelper.IDC_US);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public final void initSdk() {
      try {
         FirebaseApp.initializeApp(this);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public void initAnalytics() {
      try {
         AnalyticsHelper.init(ViewIds.integration_zanalytics_key);
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   public final void initAuth() {
      try {
         // The scope list is joined into one comma-separated string of ten scopes, with no comma
         // after the last one. NoClassDefFoundError is caught on its own because it is an Error
         // and would not reach the Exception handler.
         IAMOAuth2SDK.getInstance(this).init(new StringBuilder().append("ZohoSurvey.portal.read,").append("ZohoSurvey.survey.read,").append("ZohoSurvey.report.read,").append("ZohoSurvey.surveyprivate.all,").append("ZohoSurvey.reportbuilder.all,").append("ZohoSurvey.portalresource.all,").append("ZohoSurvey.commonresource.read,").append("ZohoSurvey.portalsetup.all,").append("ZohoSurvey.surveybuilder.all,").append("zohocontacts.userphoto.READ").toString(), "ZOHOSURVEY_OFFLINE_SURVEY", false); //No I18N
         // The migration flag is set only when the China server is not in use.
         if (!ZSurveyDelegate.useChinaServer) {
             IAMConfig.Builder.getBuilder().isMigratedFromV2(true);
         }
      } catch (NoClassDefFoundError ignored) {
         // accounts SDK classes missing at runtime
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Scans the whole queue by unique id, including the head that is currently running. Each
    * element is cast to SurveyResponseUploader.
    */
   public Boolean isTaskPending(String s) {
      for (Object aTaskQueue : taskQueue) {
          SurveyResponseUploader uploader = ((SurveyResponseUploader) aTaskQueue);
          if (uploader.getUniqueId().equals(s)) {
              return true;
          }
      }
      return false;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       // Puts the chosen locale back into the JVM default and the base context configuration
       // before the superclass handles the change.
       try {
           if (currentLocale != null) {
               Resources res = getBaseContext().getResources();
               Configuration conf = res.getConfiguration();
               Locale.setDefault(currentLocale);
               conf.locale = currentLocale;
           }
       } catch (Exception e) {
           LogUtils.logException(e);
       }
       super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      try {
          // Assigned before any init call, so code reached from those calls can already use
          // getInstance.
          instance = this;
          VolleyLog.DEBUG = false;
          initSdk();
          initLogging();
          initAnalytics();
          initAuth();
          // Runs last, after the region and auth setup. Missing keys fall back to these defaults:
          // empty strings, null for insIdValue, and the region default for serverPrefix.
          loadPreferences();
      } catch (Exception e) {
         LogUtils.logException(e);
      }

   }

   public void loadPreferences() {
      try {
         SharedPreferences prefs = getPrefs();
         userName = prefs.getString("ZSurveyUserName", ""); //No I18N
         ticket = prefs.getString("ZSurveyTicket", ""); //No I18N
         insIdValue = prefs.getString("insId", null); //No I18N
         defaultScope = prefs.getString("defaultScope", ""); //No I18N
         serverPrefix = prefs.getString("ZSurveyServerPrefix", getDefaultServerPrefix()); //No I18N
      } catch (Exception e) {
         LogUtils.logException(e);
      }
   }

   /**
    * Records the finished id before moving the queue on.
    */
   public void recordAndAdvance(String uniqueId) {
       completedTasks.add(uniqueId);
       advanceTaskQueue(uniqueId);
   }

   /**
    * Always removes index 0, so the finished task must be at the head. For example, with queue [A,
    * B], A is removed and B starts loading while taskRunning stays true; with [A], the queue
    * becomes empty and taskRunning becomes false.
    */
   public void advanceTaskQueue(String uniqueId) {
        taskQueue.remove(0);
        if (taskQueue.isEmpty()) {
            taskRunning = false;
        } else {
            SurveyResponseUploader nextUploader = (SurveyResponseUploader) taskQueue.get(0);
            nextUploader.loadStoredResponses();
        }
   }

   public void setCurrentActivity(Activity activity) {
       this.currentActivity = activity;
   }

   public void setLocale(Locale locale) {
       this.currentLocale = locale;
   }

   /**
    * Keeps the app's chosen locale, so onConfigurationChanged puts it back after system changes.
    */
   public void storeLocale(Locale locale) {
       setLocale(locale);
   }

   /**
    * Appends a new uploader. If nothing is running, it starts at once and taskRunning is set;
    * otherwise it waits until advanceTaskQueue brings it to the head. For example, enqueueing A
    * and then B starts only A.
    */
   public void enqueueTask(String id, String s, ResponseListener listener, Boolean bool) {
       SurveyResponseUploader uploader = new SurveyResponseUploader(id, s, bool, listener);
       taskQueue.add(uploader);
       if (!taskRunning) {
           uploader.loadStoredResponses();
           taskRunning = true;
       }
   }

}
