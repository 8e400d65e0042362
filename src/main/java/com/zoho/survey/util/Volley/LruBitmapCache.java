/*
 * Holds decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, and evicts the least
 * recently used ones once their summed size passes a kilobyte budget; sizeOf measures each bitmap
 * in kilobytes so both sides use the same unit.
 */
package com.zoho.survey.util.Volley;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.zoho.survey.util.common.LoggerUtil;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int getDefaultLruCacheSize() {
        try {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // One eighth of the heap limit in KB: a 256 MB limit is 262144 KB, which gives a 32768
            // KB cache.
            return maxMemory / 8;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        try {
            // Integer division makes a bitmap under 1 KB count as 0.
            return (value.getRowBytes() * value.getHeight()) / 1024;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return 0;
    }

    @Override
    public Bitmap getBitmap(String url) {
        try {
            return get(url);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
            return null;
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            put(url, bitmap);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
    }

}
