/*
 * Static helpers that ask ConnectivityManager about network state, log any exception through
 * LogUtils and answer false in that case; isNetworkAvailable and isOnline only delegate to
 * isConnected.
 */
package app.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a usable network connection. Needs ACCESS_NETWORK_STATE.
 */
public abstract class NetworkChecker {

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, so this yields false
            // rather than throwing.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Reached only after an exception was logged, so a failed check reads as offline.
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** Whether Data Saver restricts this app's background data. */
    public static boolean isRestricted(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only STATUS_ENABLED counts as restricted; an allowlisted app or disabled Data Saver
            // gives false.
            return connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }
}
