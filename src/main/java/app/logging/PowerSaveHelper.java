/*
 * Reports whether the device's battery saver is on through PowerManager.isPowerSaveMode. Any
 * failure, such as a missing service, is logged and reported as off.
 */
package app.logging;

import android.content.Context;
import android.os.PowerManager;

public abstract class PowerSaveHelper {

    public static boolean isPowerSaveOn(Context context) {
        boolean powerSaveEnabled = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isPowerSaveMode()) {
                powerSaveEnabled = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return powerSaveEnabled;
    }
}
