package com.zoho.survey.util.WebViewUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.ProgressDialogUtils;
import com.zoho.survey.util.common.WebViewUtils;

/**
 * Shows a progress dialog while a page loads, swaps in a bundled error page on failure, and binds
 * the preview close button to JSIF.closePreview().
 */
public class CustomWebViewClient extends WebViewClient {

    //Progressdialog for displaying loading until the webpage shows up in the view
    private ProgressDialog progressDialog;
    private Activity activity;  //Activity in which the webview will be shown

    public CustomWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // If the lookup throws, the request falls back to the default loading instead of failing.
        try {
            WebResourceResponse webRes = WebViewUtils.getWebResourceResponse(url);  //Response provided by WebViewUtils for this url, if any
            if (webRes != null) return webRes;                                            //Use it instead of the default loading
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            view.loadUrl(url);  //Load the webpage passed as URL to the view passed as view
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        // Returning false also leaves the URL to the WebView's own handling.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            // A main-frame error replaces the whole view with the bundled asset page.
            if (request.isForMainFrame()) {
                view.loadUrl("file:///android_asset/errorpage.html");
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            showProgressDialog();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            // Cookies are flushed to storage before the dialog is dismissed.
            CookieSyncManager.getInstance().sync();
            ProgressDialogUtils.dismissDialog(progressDialog);
            // This rebinds the first element carrying both classes so that a click calls
            // JSIF.closePreview(). If no such element exists, the script throws inside the page
            // and nothing is bound.
            String closePreviewJS = "javascript:(function() { " +
                    "document.getElementsByClassName('btnPreviewAct closePreview')[0].onclick=function() " +
                    "{" +
                    "JSIF.closePreview();" +
                    "} })()";

            // This runs after every finished load, including loads of the error page.
            view.loadUrl(closePreviewJS);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    //Function to show progressDialog until the webpage is not shown to the user
    public void showProgressDialog() {
        // One dialog is created and reused across page loads. The isShowing check keeps
        // overlapping loads from showing it twice.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(activity.getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        catch (IllegalArgumentException e){
            //no-op
        }

        catch (Exception e) {
            LoggerUtil.logException(e);
        }

    }
}
