/*
 * Loads a typeface from the app's "fonts/" asset folder and records it in a shared static map
 * keyed by the font name. A later load of the same name replaces that entry. A blank name or a
 * failed load is logged and gives null.
 */
package app.logging;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class FontLoader {
    public static final String TAG = "Y6.u";
    public static HashMap typefaceCache = new HashMap();

    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = null;
        try {
            if (!StringUtils.isBlank(fontName)) {
                // The asset path is the name appended to "fonts/", so the name must include its
                // file extension.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                typefaceCache.put(fontName, typeface);
            } else {
                LogUtils.logLong(TAG, "Font name is empty");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.logLong(TAG, "Please check the font name");
        }
        return typeface;
    }
}
