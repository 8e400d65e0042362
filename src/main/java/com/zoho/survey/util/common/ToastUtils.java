/*
 * Shows short toasts using the application singleton as context, so no activity is needed, and
 * logs any failure.
 */
package com.zoho.survey.util.common;

import android.widget.Toast;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;

public class ToastUtils {

    public static void showToast(int strId){
        try {
            Toast.makeText(ZSurveyDelegate.getInstance(), strId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void showToastMsg(String msg){
        try {
            Toast.makeText(ZSurveyDelegate.getInstance(),msg,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The no-argument form always shows the no-network message.
     */
    public static void showToast(){
        try {
            ToastUtils.showToast(R.string.no_network);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

}
