/*
 * Shows short toasts through the application instance from ZSurveyDelegate.getInstance, so callers
 * need no Context of their own; one method takes a string resource id, the other takes literal
 * text, and failures are only logged.
 */
package app.logging;

import android.widget.Toast;

import com.zoho.survey.ZSurveyDelegate;

public abstract class ToastHelper {
   public static void showToast(int resId) {
        try {
            ZSurveyDelegate context = ZSurveyDelegate.getInstance();
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void showToastText(String text) {
        try {
            ZSurveyDelegate context = ZSurveyDelegate.getInstance();
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
