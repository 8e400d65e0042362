/*
 * Queues a file download with the system DownloadManager after an access token has been fetched
 * asynchronously. downloadFile starts the token request. Its success callback calls makeAPICall,
 * which builds the request with auth, cookie and user-agent headers and saves the file to the
 * public Downloads folder. Callers return before the download is queued, and get no result or
 * download id.
 */
package com.zoho.survey.util.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;

public class FileDownloadManager {

    /**
     * The url and file name are captured by the anonymous listener and used only once the token
     * arrives.
     */
    private static void getHeadersValueAndProceed(Context context,String url,String filenames){
        try{
            // The download is queued only inside onTokenFetched. If the token fetch fails or the
            // app is logged out, nothing is queued; a token-fetch failure is only logged.
            ApiUtils.getAccessToken(new IAMTokenFetchListener() {
                @Override
                public void onTokenFetched(IAMToken iamToken) {
                    try {
                        // The header value is the token with its scheme prefix. The Authorization
                        // header is added only when the URL passes the domain check.
                        makeAPICall(context, url, filenames, "Zoho-oauthtoken " + iamToken.getToken());
                    }catch (Exception e){
                        LoggerUtil.logException(e);
                    }
                }

                @Override
                public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                    LoggerUtil.logException(new Exception("Token fetch failed, download not queued: " + iamErrorCodes));
                }

                @Override
                public void onTokenFetchedInitiated() {

                }

                @Override
                public void onAppLoggedOut() {

                }
            });


        }catch (Exception e){
            LoggerUtil.logException(e);
        }

    }
    private static void makeAPICall(Context context,String url,String filenames,String accessToken) {
        try{
            // The toast appears before the request is built, so it shows even if queuing fails
            // afterwards.
            ToastUtils.showToastMsg(context.getResources().getString(R.string.downloading)+" "+filenames);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if(ApiUtils.checkForValidDomain(url)){
                request.addRequestHeader("Authorization",accessToken);
            }
            // The WebView cookies for the URL are forwarded so that the download runs with the
            // same session as the WebView.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));

            request.setTitle(filenames);
            request.setDescription(filenames);
            // This later setTitle overrides the earlier one, so the notification title is
            // "Downloading" and the file name appears only as the description.
            request.setAllowedOverRoaming(false).setTitle("Downloading");
            request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI );
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name doubles as the saved file's name inside the public Downloads
            // directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenames);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    public static  void downloadFile(Context context,String url,String filenames){
        try{
            getHeadersValueAndProceed(context,url,filenames);
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
}
