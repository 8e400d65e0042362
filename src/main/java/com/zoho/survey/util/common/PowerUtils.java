/*
 * Reports whether battery saver is on by querying PowerManager, returning false when it is off or
 * when the lookup throws, which is logged.
 */
package com.zoho.survey.util.common;

import android.content.Context;
import android.os.PowerManager;

public class PowerUtils {

    public static boolean isPowerSaverModeEnabled (Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(powerManager.isPowerSaveMode()){
                return true;
                }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }
}
