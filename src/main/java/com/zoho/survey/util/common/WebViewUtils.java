package com.zoho.survey.util.common;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.zoho.survey.ZSurveyDelegate;

import java.io.IOException;

public class WebViewUtils {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * A response from the app's bundled assets for a file:///android_asset/ URL, or null to let the WebView
     * load the URL itself.
     */
    public static WebResourceResponse getWebResourceResponse(String url) throws IOException {
        if (url == null || !url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        String path = url.substring(ASSET_PREFIX.length());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return new WebResourceResponse(type == null ? "text/html" : type, "UTF-8",
                ZSurveyDelegate.getInstance().getAssets().open(path));
    }
}
