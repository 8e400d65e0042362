/*
 * Holds a context and exposes a touch listener that hides the soft keyboard on any touch. It
 * returns false so the touched view, such as a spinner, still handles the event as usual.
 */
package com.zoho.survey.util.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.logging.ViewUtils;

public class SurveyUtil {

    Context context;
    public SurveyUtil(Context context){
        try {
            this.context = context;
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * The context is read at touch time, not when the field is initialized, so the assignment in
     * the constructor is seen.
     */
    public View.OnTouchListener spinnerTouchLis = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {
                ViewUtils.hideKeyboard(context);
            }catch(Exception e){
                LoggerUtil.logException(e);
            }
            return false;
        }
    };


}
