/*
 * Requests the storage read and write permissions and turns the result into an action. A granted
 * result runs the caller's callback. A denial either shows a rationale dialog that re-asks for
 * both permissions or sends the user to this app's system settings page. The request code also
 * acts as a mode flag: 0 is the general storage flow and 1 the gallery flow, which changes the
 * messages shown. Callers request through these helpers and then pass the grantResults they
 * receive to one of the two checkPermissionOnResult methods.
 */
package com.zoho.survey.util.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.util.Callback.PermissionGrantedCallback;

public class PermissionUtils {
    public static final String STORAGE_WRITE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String STORAGE_READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Both storage permissions, requested together whenever a dialog re-asks.
     */
    private static final String[] DEFAULT_PERMISSIONS = {
            STORAGE_WRITE_PERMISSION,
            STORAGE_READ_PERMISSION
    };

    /**
     * Uses request code 0, the general storage flow.
     */
    public static void requestAllPermissions(Activity activity) {
        try {
            showRequestPermissionDialog(activity, DEFAULT_PERMISSIONS, 0);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void showRequestPermissionDialog(Activity activity, String permission, int requestCode) {
        try {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void showRequestPermissionDialog(Activity activity, String[] permissions, int requestCode) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * True means at least one of the two storage permissions is still missing and a request is
     * needed. An exception gives false, so no request is made.
     */
    public static boolean checkForPermissionRequest(Activity activity) {
        try {
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return false;
        }
    }

    /**
     * True when permissionName is not granted; an error gives false.
     */
    public static boolean checkForPermissionRequest(Activity activity, String permissionName) {
        try {
            if (ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * True only when the array is non-empty and every entry is PERMISSION_GRANTED. For example
     * {GRANTED, DENIED} gives false, and an empty or null array also gives false.
     */
    public static boolean getPermissionGrantStatus(int[] grantResults) {
        try {
            boolean isPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (isPermissionGranted) {
                for (int index = 0; index < grantResults.length; index++) {
                    if (isPermissionGranted && !(grantResults[index] == PackageManager.PERMISSION_GRANTED)) {
                        isPermissionGranted = false;
                    }
                }
            }
            return isPermissionGranted;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static void checkPermissionOnResult(Activity activity, int[] grantResults, PermissionGrantedCallback callback) {
        try {
            if (getPermissionGrantStatus(grantResults)) {
                callback.onPermissionGranted();
            } else {
                // After a denial, shouldShowRequestPermissionRationale usually returns false once
                // the user has declined permanently. The settings page is then the only way left
                // to grant access.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_WRITE_PERMISSION)) {
                    showRationaleDialog(activity, activity.getResources().getString(R.string.permission_alert_title),
                            activity.getString(R.string.storage_permission_alert_msg), 0);
                } else {
                    showSettingsOnDenial(activity, 0);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void checkPermissionOnResultForGallery(Activity activity, int[] grantResults, PermissionGrantedCallback callback) {
        try {
            if (getPermissionGrantStatus(grantResults)) {
                callback.onPermissionGranted();
            } else {
                // The read permission is checked first, using the gallery message and code 1.
                // Otherwise a pending write rationale uses the general message and code 0.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_READ_PERMISSION)) {
                    showRationaleDialog(activity, activity.getResources().getString(R.string.permission_alert_title),
                            activity.getString(R.string.storage_read_permission_alert_msg), 1);
                }  else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_WRITE_PERMISSION)) {
                    showRationaleDialog(activity, activity.getResources().getString(R.string.permission_alert_title),
                            activity.getString(R.string.storage_permission_alert_msg), 0);
                } else {
                    showSettingsOnDenial(activity, 1);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * resultCode becomes the request code of the repeated request, so the caller can still tell
     * the flows apart. The repeat is skipped if both permissions were granted in the meantime.
     */
    public static void showRationaleDialog(final Activity activity, String title, String content, final int resultCode) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (checkForPermissionRequest(activity)) {
                        showRequestPermissionDialog(activity, DEFAULT_PERMISSIONS, resultCode);
                    }
                } catch (Exception e) {
                    LoggerUtil.logException(e);
                }
            }
        };

        try {
            CommonUIOperations.showAlert(activity, title, content,
                    activity.getResources().getString(R.string.alert_back),
                    activity.getResources().getString(R.string.alert_deny), onClickListener, null);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void showSettingsOnDenial(Activity activity, int resultCode) {
        try {
            // Code 0 shows the general settings hint, and any other code shows the gallery hint.
            ToastUtils.showToast(resultCode == 0 ? R.string.permission_msg_settings : R.string.permission_msg_settings_gallery);
            Intent myAppSettings = new Intent();
            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
            // Opens this app's own details page in system settings. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recent tasks once
            // the user leaves it.
            myAppSettings.setData(Uri.parse("package:" + ZSurveyDelegate.getInstance().getPackageName()));
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(myAppSettings);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
