package startup;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the secondary dex files before the application starts (pre-Lollipop devices).
 */
public abstract class MultiDexHelper {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
