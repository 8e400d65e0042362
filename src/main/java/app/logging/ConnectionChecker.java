package app.logging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.AuthenticationActivity;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import app.survey.network.ErrorUtils;
import app.survey.network.SurveyRequest;
import callback.ConnectionCallback;
import config.ApiConfig;
import listener.Callback2;
import session.SessionHelper;

/**
 * Watches the device's connectivity for one screen, and checks that this app version is still
 * supported.
 */
public class ConnectionChecker {

    public Activity activity;

    public ConnectionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the callback on the screen's UI thread each time a network becomes available.
     */
    public void register(final Callback2 callback) {
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onDone();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The app-version check (VersionUpdateUtils.checkAppVersionAPI in the other family): asks the
     * server for the app's version info (GET apps/<package>) and keeps it. The caller goes on
     * (onConnected) while this version is supported; otherwise an update dialog shows. Offline, or
     * on an error other than an ended session, the kept version info decides, and without any the
     * caller goes on.
     */
    public void checkConnection(final ConnectionCallback callback) {
        try {
            String url = ApiConfig.baseUrl + "apps/" + ZSurveyDelegate.getInstance().getPackageName();
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        PreferenceStore.setVersionObject(response);
                        compareCurrentVersion(response, callback);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    try {
                        LogUtils.logException(error);
                        // An ended session logs the user out instead of falling back to the kept
                        // version info.
                        if (ErrorUtils.isUnauthorizedCode(ErrorUtils.getErrorCode(error))) {
                            SessionHelper.sessionManager.logout();
                        } else {
                            checkVersionOffline(callback);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };
            if (NetworkChecker.isConnected(activity)) {
                new SurveyRequest(Request.Method.GET, url, null, apiCallback, "appVersionCheck");
            } else {
                checkVersionOffline(callback);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void checkVersionOffline(ConnectionCallback callback) {
        JSONObject versionObject = PreferenceStore.getVersionObject();
        if (versionObject != null) {
            compareCurrentVersion(versionObject, callback);
        } else {
            callback.onConnected();
        }
    }

    /**
     * Up to date (this version at or above currentVersion): go on. Below minimumSupportedVersion or
     * in excludedVersions: the update is mandatory and the dialog has no way on. Otherwise the
     * optional update is offered, unless the user chose "later" within the last 7 days (or this is
     * the sign-in screen), and then the caller goes on.
     */
    private void compareCurrentVersion(JSONObject versionObject, ConnectionCallback callback) {
        try {
            int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            int currentVersion = Integer.parseInt(versionObject.optString("currentVersion", "0"));
            int minimumSupportedVersion = Integer.parseInt(versionObject.optString("minimumSupportedVersion", "0"));
            JSONArray excludedVersions = versionObject.optJSONArray("excludedVersions");
            if (appVersion >= currentVersion) {
                callback.onConnected();
            } else if (appVersion < minimumSupportedVersion || isExcludedVersion(appVersion, excludedVersions)) {
                ViewUtils.showAlert(activity, activity.getString(R.string.force_update_alert_title),
                        activity.getString(R.string.force_update_alert_message), activity.getString(R.string.update), updateClickListener);
            } else if (activity instanceof AuthenticationActivity || !isUpdateTimedOut()) {
                callback.onConnected();
            } else {
                ViewUtils.showConfirmDialog(activity, activity.getString(R.string.update_alert_title),
                        activity.getString(R.string.update_alert_message), activity.getString(R.string.update),
                        activity.getString(R.string.skip), updateClickListener, laterClickListener);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private boolean isExcludedVersion(int appVersion, JSONArray excludedVersions) {
        try {
            for (int i = 0; excludedVersions != null && i < excludedVersions.length(); i++) {
                if (appVersion == Integer.parseInt(excludedVersions.getString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /** False only within 7 whole days of a "later" choice. */
    private boolean isUpdateTimedOut() {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE);
            if (prefs.getBoolean("isRemindLater", false)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                long diff = format.parse(DateUtils.currentTimestamp()).getTime() - format.parse(prefs.getString("remindLater", "")).getTime();
                return diff / (1000 * 60 * 60 * 24) > 7;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return true;
    }

    /** Opens the app's store page (the market app, else the Play Store web page). */
    private final DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /** Remembers when "later" was chosen. */
    private final DialogInterface.OnClickListener laterClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                activity.getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE).edit()
                        .putString("remindLater", DateUtils.currentTimestamp())
                        .putBoolean("isRemindLater", true)
                        .apply();
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
}
