/*
 * Once a logged-in user's app version is accepted, fetches the user's language from the server,
 * saves it, applies it as the app locale and then leaves the current activity. It either returns
 * to the activity that called it or opens the survey list. Control runs checkVersionForLoggedUser,
 * then versionCheckCallback.onValidVersion, checkUserLocaleAPI, parseActivityIntent and
 * changeAppLocale. When offline, or when the request fails for a reason other than a bad ticket,
 * the saved locale is used instead. setPrefixAndChangeUrl separately maps a region prefix to a
 * build type in SurveyConstants.
 */
package com.zoho.survey.util.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.volley.VolleyError;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.BaseActivity;
import com.zoho.survey.activity.login.AuthenticationUtils;
import com.zoho.survey.activity.login.LoginActivity;
import com.zoho.survey.activity.survey.SurveyListActivity;
import com.zoho.survey.constants.SurveyConstants;
import com.zoho.survey.util.Callback.VersionCheckCallback;
import com.zoho.survey.util.Callback.volley.VolleyJSONObjectCallback;
import com.zoho.survey.util.Volley.VolleyErrorHandler;
import com.zoho.survey.util.Volley.VolleyJSONObjectsRequest;

import java.util.Locale;

import org.json.JSONObject;

public class LoginUtils {
    /**
     * The activity whose intent picks the next screen; it is finished once navigation starts.
     */
    Activity activity;
    Intent activityIntent;
    VersionUpdateUtils versionUpdateUtils;

    public LoginUtils(final Activity activity) {
        this.activity = activity;
        versionUpdateUtils = new VersionUpdateUtils(activity);
    }

    /**
     * An unknown prefix keeps the current build type. A null prefix makes the switch throw, which
     * is logged and leaves the build type untouched.
     */
    public void setPrefixAndChangeUrl(String prefix) {
        try {
            int buildType = SurveyConstants.getBuildType();
            switch (prefix) {
                case "eu":
                    buildType = 1;
                    break;
                case "us":
                    buildType = 0;
                    break;
                case "in":
                    buildType = 2;
                    break;
                case "au":
                    buildType = 4;
                    break;
                case "cn":
                    buildType = 3;
                    break;
            }

            SurveyConstants.setBuildType(buildType);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void checkVersionForLoggedUser() {
        try {
            versionUpdateUtils.checkAppVersionAPI(versionCheckCallback);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The locale fetch starts only when the version check reports a valid version.
     */
    VersionCheckCallback versionCheckCallback = new VersionCheckCallback() {
        @Override
        public void onValidVersion() {
            try {
                checkUserLocaleAPI();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    public void checkUserLocaleAPI() {
        try {
            String url = SurveyConstants.zs_SURVEY_API_URL+"i18n?client=android";
            VolleyJSONObjectCallback iResponse = new VolleyJSONObjectCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Falls back to "en" when the response has no languageCode. The value is
                        // saved before it is applied, so later offline runs reuse it.
                        String language = response.optString("languageCode", "en");
                        PrefDataUtils.saveLocale(language);
                        parseActivityIntent(language);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        LoggerUtil.logException(error);
                        // A bad-ticket error logs the user out and performs no navigation. Any
                        // other failure continues with the last saved locale.
                        if (VolleyErrorHandler.isBadTicketError(VolleyErrorHandler.getErrorMessage(error))) {
                            AuthenticationUtils.INSTANCE.logOutAndRemoveUser();
                        } else {
                            String locale = PrefDataUtils.getLocale();
                            parseActivityIntent(locale);
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            };

            if (NetworkUtils.haveNetworkConnection(activity)) {
                // Results arrive only through iResponse; the request object itself is not kept.
                new VolleyJSONObjectsRequest(0, url, null, iResponse, "localeCheck");
            } else {
                parseActivityIntent(PrefDataUtils.getLocale());
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    private void parseActivityIntent(String language) {
        try {
            // The locale is applied before any activity starts, so the next screen is created with
            // it.
            changeAppLocale(language);
            if (activity != null) {
                activityIntent = activity.getIntent();
                if (activityIntent != null) {
                    // When the caller asked to be called back, a new intent aimed at
                    // getCallingActivity and carrying the received extras is started, and this
                    // activity is finished. getCallingActivity is set only when this activity was
                    // started for a result.
                    if (activityIntent.getBooleanExtra("shouldCallIntentBack", false)) {
                        Intent newIntent = new Intent();
                        newIntent.setComponent(activity.getCallingActivity());
                        newIntent.putExtras(activityIntent);
                        activity.startActivity(newIntent);
                        activity.finish();
                    } else {
                        loadSurveyList();
                    }
                } else {
                    ToastUtils.showToast(R.string.something_went_wrong);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Forwards every extra of the current intent to SurveyListActivity and finishes this activity
     * so back navigation does not return to it. The transition override follows startActivity.
     */
    public void loadSurveyList() {
        try {
            Intent intent = new Intent(activity, SurveyListActivity.class);
            intent.putExtras(activity.getIntent());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.summary_slide_in_right_to_left,  R.anim.hold);
            activity.finish();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void changeAppLocale(String locale) {
        try {
            ZSurveyDelegate zSurveyDelegate = ZSurveyDelegate.getInstance();
            locale = getLanguageFromLocale(locale);
            Locale locale1 = new Locale(locale);
            Locale.setDefault(locale1);
            Configuration config = new Configuration();
            config.locale = locale1;
            // The locale goes to the JVM default, the activity, the activity's base resources and
            // the application delegate, so strings resolve in the new language in both contexts.
            // With a null activity, the base-context call throws after Locale.setDefault and the
            // delegate is left unchanged.
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).setLocale(locale1);
            } else if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setLocale(locale1);
            }

            activity.getBaseContext().getResources().updateConfiguration(config,
                    activity.getBaseContext().getResources().getDisplayMetrics());

            zSurveyDelegate.setLocale(locale1);
            zSurveyDelegate.getBaseContext().getResources().updateConfiguration(config,
                    zSurveyDelegate.getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Cuts at the first underscore, so "en_US" gives "en" and "de" stays "de". A null locale
     * throws and yields "en".
     */
    public String getLanguageFromLocale(String locale) {
        try {
            if (locale.contains("_")) {
                locale = locale.substring(0, locale.indexOf("_"));
            }
            return locale;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return "en";
        }
    }
}
