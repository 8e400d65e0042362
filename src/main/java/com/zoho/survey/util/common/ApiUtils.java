package com.zoho.survey.util.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.authentication.IamManagerKt;
import com.zoho.survey.constants.SurveyConstants;

//Contains all function dealing with api utils

public class ApiUtils {

    //Function to get the transformed URL of the user's photo
    public static String getContactImageURL(String userPhotoURL) {
        try {
            // This needs the application context to be a ZSurveyDelegate. It returns null when the
            // cast or the transform throws.
            return IamManagerKt.getTransformedURL(ZSurveyDelegate.getContext(), ((ZSurveyDelegate) ZSurveyDelegate.getContext()).userPhotoUrl);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    //Function for getting absolute path for a surveyimage if path provided is relative
    public static String getImageURL(String imageURL) {
        try {
            // Only values without an ftp, http or https prefix count as relative. For example,
            // "a.png" becomes zs_SURVEY_IMAGE_URL + "a.png". A null imageURL is logged and
            // returned as null.
            if (!(imageURL.startsWith("ftp"))) {
                if (!(imageURL.startsWith("ftp")) && !(imageURL.startsWith("http")) && !(imageURL.startsWith("https"))) {
                    return SurveyConstants.zs_SURVEY_IMAGE_URL + imageURL;
                }
                return imageURL;
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return imageURL;
    }


    /* Function to construct the url with which we send request to fetch a specific survey
    call the function with sharedsurvey = true to build the shared survey url */
    public static String checkAndGetSurveyURL(boolean sharedsurvey, String portalId, String departmentId, String surveyId) {
        try {
            String surveyURL = SurveyConstants.zs_SURVEY_API_URL;

            // Shared form: base + "sharedsurveys/" + surveyId. Otherwise: base + "portals/" +
            // portalId + "/departments/" + departmentId + "/surveys/" + surveyId. Null ids are
            // appended as the text "null".
            if (sharedsurvey)
                surveyURL += "sharedsurveys" + "/";
            else
                surveyURL += "portals/" + portalId + "/departments/" + departmentId + "/surveys/";

            surveyURL += surveyId;
            return surveyURL;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return "";
    }


    //Function to fetch the access token, delivered to the given listener

    public static void getAccessToken(IAMTokenFetchListener iamTokenFetchListener) {
        try {
            // Exceptions are only logged, and the caller gets no return value to detect them.
            IamManagerKt.getIamAccessToken(ZSurveyDelegate.getContext(), iamTokenFetchListener);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    //Function to check whether the domain in the given response is valid


    public static boolean checkForValidDomain(String response) {
        // This is not wrapped in a try, unlike its neighbours, so exceptions reach the caller.
        return IamManagerKt.checkIfDomainIsValid(ZSurveyDelegate.getContext(), response);
    }


    /*Function to set the custom user agent
    The "Mozilla/5.0" part of the webview's user agent string is replaced with the app name and version */
    public static void setUserAgent(WebView webView, WebSettings webSettings) {
        try {
            try {
                // Every "Mozilla/5.0" is replaced. If it is absent, the agent stays unchanged. For
                // example, "Mozilla/5.0 (Linux...)" becomes "<app_name>/<version> (Linux...)".
                webSettings.setUserAgentString(webView.getSettings().getUserAgentString().replace("Mozilla/5.0",
                        getUserAppDetails(ZSurveyDelegate.getInstance())));
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /*Function for getting the app details used in the user agent i.e AppName/Version
    The version is "0" when it can't be read
    */
    public static String getUserAppDetails(Context context) {
        // For example, app name "Survey" and version "3.1" give "Survey/3.1".
        String app_name = context.getResources().getString(R.string.app_name) + "/";

        String versionName = "0";
        try {
            String packageName = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        String userAgent = app_name + versionName;
        return userAgent;
    }


    //Function for getting the user agent string from the system
    public static String getUserAgent(Context context) {
        String appName = getUserAppDetails(context);
        try {
            // The system default HTTP agent comes first, then a space, then the app details.
            appName = System.getProperty("http.agent") + " " + appName;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return appName;
    }

    //Function for getting the maximum number of retries for a request: 2 when syn is 0, otherwise 1


    public static int getMaxRetries(int syn) {
        if (syn == 0)
            return 2;
        else
            return 1;
    }
}
