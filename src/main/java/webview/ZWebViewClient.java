package webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logging.LogUtils;
import res.StringIds;

/**
 * Keeps navigation inside the WebView, shows a progress dialog while a page loads and swaps in the
 * bundled error page when loading fails.
 */
public class ZWebViewClient extends WebViewClient {

    private ProgressDialog progressDialog;
    private final Activity activity;

    public ZWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            view.loadUrl(url);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            view.loadUrl("file:///android_asset/errorpage.html");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            showProgressDialog();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            CookieSyncManager.getInstance().sync();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.setMessage(activity.getResources().getString(StringIds.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
