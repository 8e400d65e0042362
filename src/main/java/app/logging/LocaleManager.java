/*
 * Decides the app's language and then leaves the current screen. checkConnection hands
 * localeLoadCallback to a ConnectionChecker; when its onValidVersion fires, loadLocaleFromServer
 * asks the i18n endpoint for a language code, stores it, and applies it. When offline, or on
 * errors other than unauthorized, it falls back to the stored code; an unauthorized reply logs the
 * user out instead. initLocaleAndStart applies the locale to the activity's and the application's
 * resources, then either returns to the calling activity or opens the survey list, finishing the
 * current screen either way. applyRegion separately maps a cluster code to an API region.
 */
package app.logging;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.LoginActivity;
import com.zoho.survey.activity.survey.SurveyListActivity;

import java.util.Locale;

import org.json.JSONObject;

import api.ApiCallback;
import app.survey.network.ErrorUtils;
import app.survey.network.SurveyRequest;
import config.ApiConfig;
import config.RegionHelper;
import res.AnimIds;
import res.StringIds;
import session.SessionHelper;
import com.zoho.survey.activity.BaseActivity;
import com.zoho.survey.util.Callback.VersionCheckCallback;

public class LocaleManager {

    /**
     * Screen whose intent, resources and lifecycle the locale flow drives; it is finished once the
     * flow ends.
     */
    public Activity activity;
    /**
     * Intent captured in initLocaleAndStart; its extras are forwarded when control returns to the
     * calling activity.
     */
    public Intent savedIntent;
    public ConnectionChecker connectionWatcher;

   /**
    * Runs once the app-version check lets the app go on; failures are logged so the caller's
    * flow is not interrupted.
    */
   public VersionCheckCallback localeLoadCallback = new VersionCheckCallback() {
        @Override
        public void onValidVersion() {
            try {
                loadLocaleFromServer();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public LocaleManager(Activity activity) {
        this.activity = activity;
        connectionWatcher = new ConnectionChecker(activity);
    }

    /**
     * Only the language part of localeCode is used, so "fr_CA" becomes Locale("fr"). The activity
     * is told first, through whichever hook its type offers. Then the activity's resources, the
     * stored application locale and the application's resources are updated in that order. An
     * exception stops the remaining steps but keeps those already done.
     */
    public void setAppLocale(String localeCode) {
        try {
            ZSurveyDelegate app = ZSurveyDelegate.getInstance();
            String lang = extractLanguage(localeCode);
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).onLocaleChanged(locale);
            } else if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).applyLocale(locale);
            }

            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
            app.storeLocale(locale);
            app.getBaseContext().getResources().updateConfiguration(config, app.getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void loadLocaleFromServer() {
        try {
            // The endpoint sits under the current base URL, so any region set through applyRegion
            // must come first for it to take effect.
            String url = ApiConfig.baseUrl + "i18n?client=android";

            ApiCallback callback = new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                    try {
                        LogUtils.logException(error);
                        int statusCode = ErrorUtils.getErrorCode(error);
                        // An unauthorized status means the session cannot be used, so the user is
                        // logged out and no screen change follows from here.
                        if (ErrorUtils.isUnauthorizedCode(statusCode)) {
                            SessionHelper.sessionManager.logout();
                        } else {
                            // Any other failure falls back to the stored code, which is "en" when
                            // none was saved.
                            String localeCode = PreferenceStore.getLocaleAndLanguage();
                            proceedWithLocale(LocaleManager.this, localeCode);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A reply without languageCode gives "en". The code is saved before it is
                        // applied, so later offline launches reuse it.
                        String localeCode = response.optString("languageCode", "en");
                        PreferenceStore.setLocaleAndLanguage(localeCode);
                        proceedWithLocale(LocaleManager.this, localeCode);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };

            boolean isConnected = NetworkChecker.isConnected(activity);
            if (isConnected) {
                // The reply arrives through callback, in either onSuccess or onError.
                new SurveyRequest(Request.Method.GET, url, null, callback, "localeCheck");
            } else {
                // Offline launches apply the stored code at once, without waiting on the network.
                String localeCode = PreferenceStore.getLocaleAndLanguage();
                initLocaleAndStart(localeCode);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Starts the flow; locale loading happens only through localeLoadCallback, after the
     * connection check calls it.
     */
    public void checkConnection() {
        try {
            connectionWatcher.checkConnection(localeLoadCallback);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns the text before the first underscore, e.g. "en_US" gives "en" and "ta" gives "ta". A
     * null code throws inside the try, so the result is "en".
     */
    public String extractLanguage(String localeCode) {
        try {
            if (!localeCode.contains("_"))
                return localeCode;
            return localeCode.substring(0, localeCode.indexOf("_"));
        } catch (Exception e) {
            LogUtils.logException(e);
            return "en";
        }
    }

    /**
     * Carries the current intent's extras forward, plays the screen transition, and finishes this
     * activity so that back does not return to it.
     */
    public void openSurveyList() {
        try {
            Intent intent = new Intent(activity, SurveyListActivity.class);
            intent.putExtras(activity.getIntent());
            activity.startActivity(intent);
            activity.overridePendingTransition(AnimIds.screenEnter, AnimIds.screenExit);
            activity.finish();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Static entry point used by the anonymous callbacks in loadLocaleFromServer to reach
     * initLocaleAndStart.
     */
    public static void proceedWithLocale(LocaleManager localeManager, String localeCode) {
        localeManager.initLocaleAndStart(localeCode);
    }

    /**
     * The locale is applied before any navigation, so the next screen starts with the new
     * resources. With a null activity only the locale step runs.
     */
    public final void initLocaleAndStart(String localeCode) {
        try {
            setAppLocale(localeCode);

            if (activity != null) {
                savedIntent = activity.getIntent();

                if (savedIntent != null) {
                    // The extra defaults to false, so a plain launch goes to the survey list.
                    boolean shouldCallIntentBack = savedIntent.getBooleanExtra("shouldCallIntentBack", false);

                    if (shouldCallIntentBack) {
                        // Return to the activity that started this one
                        Intent intent = new Intent();
                        intent.setComponent(activity.getCallingActivity());
                        intent.putExtras(savedIntent);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        openSurveyList();
                    }
                } else {
                    // Without an intent there is nothing to route on, so an error toast is shown
                    // and the screen closes.
                    ToastHelper.showToast(StringIds.errorMessage);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Maps "eu", "in", "au", "cn" and "us" to region constants. A null cluster throws in the
     * switch, so that error is logged and the region is left unset.
     */
    public void applyRegion(String cluster) {
        try {
            // Unknown cluster codes keep the current region
            int region = RegionHelper.getCurrentRegion();
            switch (cluster) {
                case "eu":
                    region = RegionHelper.IDC_EU;
                    break;
                case "in":
                    region = RegionHelper.IDC_IN;
                    break;
                case "au":
                    region = RegionHelper.IDC_AU;
                    break;
                case "cn":
                    region = RegionHelper.IDC_CN;
                    break;
                case "us": region = RegionHelper.IDC_US; break;
            }
            // Runs even when no case matched, which reapplies the current region.
            ApiConfig.setRegion(region);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
