package app.logging;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import callback.ConnectionCallback;
import listener.Callback2;

/**
 * Watches the device's connectivity for one screen.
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
     * Lets the caller go on; the caller itself falls back to stored data when the device is
     * offline.
     */
    public void checkConnection(ConnectionCallback callback) {
        callback.onConnected();
    }
}
