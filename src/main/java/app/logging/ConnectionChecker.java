/*
 * Watches for network availability and decides whether the running app may be used. It compares
 * the constant 43 with version info from the server's apps endpoint, or, when offline or after a
 * non-authorization error, with the copy saved by the last successful check. Based on the minimum
 * supported version, the excluded versions and a remind-later timestamp, it calls
 * versionCheckCallback.onValidVersion, shows an update alert that cannot be skipped, or offers an
 * update that can. The versionObject field carries the info from checkConnection or
 * checkAppVersionOffline into compareCurrentVersion. Most methods only log their exceptions, so an
 * error ends the check without calling the callback.
 */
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

import com.android.volley.VolleyError;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.activity.login.AuthenticationActivity;
import com.zoho.survey.util.Callback.VersionCheckCallback;
import com.zoho.survey.util.common.LoggerUtil;

import api.ApiCallback;
import app.survey.network.ErrorUtils;
import app.survey.network.SurveyRequest;
import config.ApiConfig;
import helpers.SessionHelper;
import listener.DoneCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionChecker {
    Activity activity;
    /**
     * The version info that compareCurrentVersion reads: the server's answer, or the saved copy.
     */
    JSONObject versionObject = new JSONObject();
    /**
     * Set by register and cleared by unregister.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    public ConnectionChecker(Activity activity){
        this.activity = activity;
    }

    /**
     * Runs the callback on the screen's UI thread each time a network becomes available, until
     * unregister.
     */
    public void register(final DoneCallback callback) {
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The system calls onAvailable away from the main thread, so the callback is moved to
            // the activity's UI thread; an exception from onDone is logged there.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onDone();
                            } catch (Exception e) {
                                LoggerUtil.logException(e);
                            }
                        }
                    });
                }
            };
            // Follows the system default network, and needs the network-state permission; if
            // registering throws, the exception is logged and no callback is active.
            manager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Clearing the field makes a second call do nothing; the registered callback keeps a reference
     * to this object and its activity until it is unregistered.
     */
    public void unregister() {
        try {
            if (networkCallback != null) {
                ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void checkConnection(final VersionCheckCallback versionCheckCallback){
        try {
            // Gives ApiConfig.baseUrl followed directly by "apps/<package name>", so baseUrl has
            // to end with a separator.
            String url = ApiConfig.baseUrl + "apps/"+ZSurveyDelegate.getInstance().getPackageName();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The answer is saved before the comparison, so later offline checks use
                        // the latest copy.
                        PreferenceStore.setVersionObject(jsonObject);
                        versionObject = jsonObject;
                        compareCurrentVersion(versionCheckCallback);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    try {
                        LoggerUtil.logException(volleyError);
                        int errMsg = ErrorUtils.getErrorCode(volleyError);
                        // On an authorization failure the user is signed out and
                        // versionCheckCallback is not called.
                        if (ErrorUtils.isUnauthorizedCode(errMsg)) {
                            SessionHelper.INSTANCE.logOutAndRemoveUser();
                        } else {
                            checkAppVersionOffline(versionCheckCallback);
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            };
            if(NetworkChecker.isConnected(activity)) {
                new SurveyRequest(com.android.volley.Request.Method.GET, url, null, callback, "appVersionCheck");
            }else{
                checkAppVersionOffline(versionCheckCallback);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void checkAppVersionOffline(VersionCheckCallback versionCheckCallback){
        try {
            // Returns null until a check has succeeded once; with nothing saved, the app counts as
            // valid.
            versionObject = PreferenceStore.getVersionObject();
            if (versionObject != null) {
                compareCurrentVersion(versionCheckCallback);
            } else {
                versionCheckCallback.onValidVersion();
            }
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public void compareCurrentVersion(VersionCheckCallback versionCheckCallback){
        try {
            // Missing keys give "0"; a non-numeric value makes parseInt throw, which is logged,
            // and no callback follows.
            int currentAppVersion = Integer.parseInt(versionObject.optString("currentVersion", "0"));
            int minimumSupportedVersion = Integer.parseInt(versionObject.optString("minimumSupportedVersion", "0"));
            JSONArray exlcudedVersions;
            if (versionObject.has("excludedVersions")) {
                exlcudedVersions = versionObject.getJSONArray("excludedVersions");
            } else {
                exlcudedVersions = new JSONArray();
            }
            // For example, a currentVersion of 40 passes at once because 43 >= 40; a
            // currentVersion of 50 goes on to the minimum and excluded checks.
            if (43 >= currentAppVersion) {
                versionCheckCallback.onValidVersion();
            } else {
                // For example, a minimumSupportedVersion of 45, or an excludedVersions array
                // containing "43", forces the update.
                if (isMandatoryUpdate(43, minimumSupportedVersion, exlcudedVersions)) {
                    showMandatoryUpdate();
                } else {
                    // An AuthenticationActivity never gets the optional prompt; other screens get
                    // it only once the reminder period is over.
                    if ((this.activity instanceof AuthenticationActivity) || (!isUpdateTimedOut())) {
                        versionCheckCallback.onValidVersion();
                    } else {
                        showGeneralUpdate();
                    }
                }
            }
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Returns true when no reminder was set, when either timestamp fails to parse, or when more
     * than 7 whole days have passed, and false otherwise.
     */
    public boolean isUpdateTimedOut() {
        try {
            SharedPreferences sharedPref = ZSurveyDelegate.getInstance().getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE);
            if (sharedPref.getBoolean("isRemindLater", false)) {
                String remindLaterDate = sharedPref.getString("remindLater", "");
                String currentDate = DateUtils.currentTimestamp();
                // The saved remindLater value must use this pattern; any other form throws in
                // parse and counts as timed out.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date dt1 = df.parse(remindLaterDate);
                Date dt2 = df.parse(currentDate);
                long diff = dt2.getTime() - dt1.getTime();

                // Integer division drops part days: 7 days and 23 hours gives 7, which is still
                // not timed out, so the prompt returns only after 8 full days.
                long days = diff / (1000 * 60 * 60 * 24);
                if(days <= 7){
                    return false;
                }else{
                    return true;
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return true;
    }

    public boolean isMandatoryUpdate(int currentVersion, int minVersion, JSONArray exlcudedVersions) {
        try {
            if (currentVersion < minVersion || isExcludedVersion(currentVersion, exlcudedVersions)) {
                return true;
            }
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public boolean isExcludedVersion(int currentVersion, JSONArray exlcudedVersions) {
        try {
            for (int i = 0; i < exlcudedVersions.length(); i++) {
                // Each entry is parsed as a number; a non-numeric entry throws, the method returns
                // false and the entries after it are not checked.
                if (currentVersion == Integer.parseInt(exlcudedVersions.getString(i))) {
                    return true;
                }
            }
        }catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public void showMandatoryUpdate() {
        try {
            // The alert has only an Update button and never calls versionCheckCallback, so the
            // flow stops at this alert.
            ViewUtils.showAlert(activity, activity.getResources().getString(R.string.force_update_alert_title), activity.getResources().getString(R.string.force_update_alert_message), activity.getResources().getString(R.string.update), updateClickLis);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Used as the Update button of both the mandatory and the optional dialog.
     */
    public DialogInterface.OnClickListener updateClickLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                updateApp();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    public void showGeneralUpdate() {
        try {
            // Skip runs laterClickLis, which starts the reminder period.
            ViewUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.update_alert_title), activity.getResources().getString(R.string.update_alert_message), activity.getResources().getString(R.string.update),
                    activity.getResources().getString(R.string.skip), updateClickLis, laterClickLis);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    DialogInterface.OnClickListener laterClickLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                // Writes to the same ZSurveyPrefs file that isUpdateTimedOut reads.
                SharedPreferences sharedPref = activity.getSharedPreferences("ZSurveyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("remindLater", DateUtils.currentTimestamp());
                editor.putBoolean("isRemindLater", true);
                editor.apply();
                dialogInterface.dismiss();
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    public static void updateApp() {
        try {
            // The flag is set before the store opens, even if opening it fails.
            ZSurveyDelegate.isUpdateChecked = true;
            Context context = ZSurveyDelegate.getInstance();
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The context is the application, not an activity, so starting from it requires
            // FLAG_ACTIVITY_NEW_TASK; NO_HISTORY keeps the store out of the back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Used when no installed app handles the market scheme: opens the store's web page
                // for the same package.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
