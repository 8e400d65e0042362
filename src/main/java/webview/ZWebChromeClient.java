package webview;

import com.zoho.survey.util.WebViewUtils.CustomWebChromeClient;

/**
 * The in-app web pages' chrome client: CustomWebChromeClient under the name WebViewActivity uses.
 */
public class ZWebChromeClient extends CustomWebChromeClient {
}
