package webview;

import android.app.Activity;

import com.zoho.survey.util.WebViewUtils.CustomWebViewClient;

/**
 * The in-app web pages' client: CustomWebViewClient under the name WebViewActivity uses.
 */
public class ZWebViewClient extends CustomWebViewClient {

    public ZWebViewClient(Activity activity) {
        super(activity);
    }
}
