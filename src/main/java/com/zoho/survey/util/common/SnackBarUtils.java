/*
 * Shows Material Snackbars with the app's styling: white message or action text, a
 * highlight-coloured background for filter and alert bars, and full width on tablets. Most helpers
 * funnel into showSnackBarWithMsg or showSnackBarWithAction, which call changeSnackBarTextColor
 * and setSnackBarWidthForTablet before show(). Failures are logged, not thrown.
 */
package com.zoho.survey.util.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;

public class SnackBarUtils {

    /**
     * View snackBar based on the network availability.
     */
    public static void showNoNetworkSnackBar(Context applicationContext, View view) {
        try {
            showSnackBarWithMsg(applicationContext, view, applicationContext.getResources().getString(R.string.no_network));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * View snackBar based on the error message.
     */
    public static void showSnackBarWithMsg(Context applicationContext, View view, String msg) {
        try {
            Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
            changeSnackBarTextColor(applicationContext, snackBar);
            setSnackBarWidthForTablet(applicationContext, snackBar);
            snackBar.show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * View snackBar for filter error message.
     */
    public static void showFilterSnackBar(Context applicationContext, View view, String msg, String btnMsg, View.OnClickListener onClickListener) {
        try {
            // Uses a long duration; the message is passed through getColoredSpannedText, and the
            // action label is replaced below with hyperlinked text that is not forced to capitals.
            Snackbar snackBar = Snackbar.make(view, SpannableUtils.getColoredSpannedText(msg), Snackbar.LENGTH_LONG).setAction(btnMsg, onClickListener);
            snackBar.setActionTextColor(Color.WHITE);
            Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
            TextView textViewTop = snackBarView.findViewById(com.google.android.material.R.id.snackbar_action);
            textViewTop.setAllCaps(false);
            textViewTop.setText(SpannableUtils.getHyperLinkedText(btnMsg));
            // The colour lookup casts the application context to ZSurveyDelegate; if that cast
            // fails, the exception is logged and the bar is never shown.
            snackBar.getView().setBackgroundColor(CommonUIOperations.getColorFromAttrStyleable((ZSurveyDelegate) applicationContext.getApplicationContext(), R.styleable.Label_default_highlight));
            setSnackBarWidthForTablet(applicationContext, snackBar);
            snackBar.show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Short bar with the highlight background; the message keeps its default colour because
     * changeSnackBarTextColor is not called.
     */
    public static void showAlertSnackBar(Context applicationContext, View view, String msg) {
        try {
            Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
            snackBar.getView().setBackgroundColor(CommonUIOperations.getColorFromAttrStyleable((ZSurveyDelegate) applicationContext.getApplicationContext(), R.styleable.Label_default_highlight));
            snackBar.setActionTextColor(Color.WHITE);
            setSnackBarWidthForTablet(applicationContext, snackBar);
            snackBar.show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * View snackBar for no-network error message.
     */
    public static void showNwSnackBarWithRetry(Context applicationContext, View view, View.OnClickListener onClickListener) {
        try {
            // Reuses the no_network message with a retry action, which runs onClickListener when
            // tapped.
            showSnackBarWithAction(applicationContext, view, applicationContext.getResources().getString(R.string.no_network), applicationContext.getResources().getString(R.string.retry), onClickListener);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * View snackBar for action-based error message.
     */
    public static void showSnackBarWithAction(Context applicationContext, View view, String msg, String btnMsg, View.OnClickListener onClickListener) {
        try {
            Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).setAction(btnMsg, onClickListener);
            snackBar.setActionTextColor(Color.WHITE);
            changeSnackBarTextColor(applicationContext, snackBar);
            setSnackBarWidthForTablet(applicationContext, snackBar);
            snackBar.show();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Used to change snack bar text color.
     */
    public static void changeSnackBarTextColor(Context applicationContext, Snackbar snackbar) {
        try {
            View snackBarView = snackbar.getView();
            // Reaches the message view through Material's own snackbar_text id.
            TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Used to set snack bar width for tablets.
     */
    public static void setSnackBarWidthForTablet(Context applicationContext, Snackbar snackbar) {
        try {
            // Phones keep the default Snackbar width; only tablets are stretched.
            if (CommonUIOperations.isTablet(applicationContext)) {
                View snackbarView = snackbar.getView();
                try {
                    // First assumes FrameLayout params; if that cast throws because the bar sits
                    // in a CoordinatorLayout, the inner catch retries with CoordinatorLayout
                    // params, and a second failure reaches the outer catch and is logged.
                    FrameLayout.LayoutParams paramsSnack = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    paramsSnack.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    snackbarView.setLayoutParams(paramsSnack);
                } catch (Exception e) {
                    CoordinatorLayout.LayoutParams paramsSnack = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                    paramsSnack.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                    snackbarView.setLayoutParams(paramsSnack);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

}
