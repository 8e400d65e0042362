/*
 * Loads a typeface from the app's fonts asset folder by file name, returning null when the name is
 * empty or loading fails.
 */
package com.zoho.survey.util.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypeFaceUtil {

    private final static String TAG = TypeFaceUtil.class.getName();

    private static HashMap<String, Typeface> fontTypeFaceMap = new HashMap<>();

    public static Typeface getFontFromAssets(Context ctx, String fontName){
        Typeface typeface = null;
        try {
            if (!StringUtils.isEmpty(fontName)) {
                // The name is taken relative to fonts/, so "Roboto.ttf" resolves to the asset
                // fonts/Roboto.ttf.
                typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + fontName);
                fontTypeFaceMap.put(fontName, typeface);
            } else {
                LoggerUtil.logLargeMsg(TAG, "Font name is empty");
            }
        }catch (Exception e){
            LoggerUtil.logException(e);
            LoggerUtil.logLargeMsg(TAG, "Please check the font name");
        }
        return typeface;
    }
}
