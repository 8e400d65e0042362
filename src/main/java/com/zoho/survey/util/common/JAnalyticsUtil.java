/*
 * Adds the user id and the device ANDROID_ID to an event's property map when tracking is enabled,
 * and hands out one shared static map that is emptied on each request.
 */
package com.zoho.survey.util.common;

import android.provider.Settings;

import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.constants.SurveyConstants;

import java.util.HashMap;

public class JAnalyticsUtil {

    private static HashMap<String, String> jAnalyticsMap = new HashMap<String, String>();

    public static void trackEvent(String event, String object){
        try	{
            // A new empty map is passed, so the identifiers are the only entries added.
            trackEvent(event, object, new HashMap<String, String>());
        }
        catch (Exception e)	{
            LoggerUtil.logException(e);
        }
    }

    public static void trackEvent(String event, String object, HashMap<String, String> resourceMap){
        try	{
            ZSurveyDelegate zSurvey = ZSurveyDelegate.getInstance();
            if(SurveyConstants.isTrackingEnabled())	{
                if(resourceMap == null){
                    resourceMap = new HashMap<String, String>();
                }
                resourceMap.put("zuid", "" + ZSurveyDelegate.userId);
                resourceMap.put("deviceId", Settings.Secure.getString(zSurvey.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        }
        catch (Exception e)	{
            LoggerUtil.logException(e);
        }
    }

    public static HashMap<String, String> getJAnalyticsMap(){
        // Every call empties and returns the same instance, so a map obtained from an earlier call
        // is cleared too.
        jAnalyticsMap.clear();
        return jAnalyticsMap;
    }
}
