/*
 * Shows Material snackbars styled for the app. Each show method builds a snackbar on contentView
 * and colours it, with either a themed background or white message text through
 * setSnackbarTextWhite. It then widens the snackbar on tablets through fitSnackbarWidth and shows
 * it. Two convenience methods fill in the generic message and the retry label from string
 * resources. Any error is logged and no snackbar appears.
 */
package app.logging;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.zoho.survey.ZSurveyDelegate;

import res.StringIds;
import res.ThemeAttrs;

public abstract class SnackbarHelper {
    /**
     * Finds the message view by the Material library's snackbar_text id. If that view is absent,
     * the lookup gives null and the colour change is logged as a failure.
     */
    public static void setSnackbarTextWhite(Context context, Snackbar snackbar) {
        try {
            View snackbarLayout = snackbar.getView();
            TextView snackText = snackbarLayout.findViewById(R.id.snackbar_text);
            snackText.setTextColor(Color.WHITE);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Widens only when ViewUtils.isTablet is true. The layout params type depends on the
     * snackbar's parent, so the FrameLayout cast is tried first and the CoordinatorLayout cast is
     * the fallback.
     */
    public static void fitSnackbarWidth(Context context, Snackbar snackbar) {
        try {
            if(ViewUtils.isTablet(context)) {
                View snackbarView = snackbar.getView();
                try {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                    snackbarView.setLayoutParams(params);
                } catch (Exception e) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                    snackbarView.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Short-duration, plain text. The background comes from a theme attribute resolved against the
     * application object, which must be a ZSurveyDelegate or the cast fails and nothing is shown.
     */
    public static void showSnackbar(Context context,View contentView, String message) {
        try {
            final Snackbar snackBar = Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT);
            snackBar.getView().setBackgroundColor(ViewUtils.getThemeColor((ZSurveyDelegate)context.getApplicationContext(), ThemeAttrs.snackbarBackground));
            snackBar.setActionTextColor(Color.WHITE);
            fitSnackbarWidth(context,snackBar);
            snackBar.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The message is parsed as HTML, so markup like <b> renders. The duration is long. The action
     * label set through setAction is then replaced on the action view with an underlined,
     * entity-decoded copy in its original case.
     */
    public static void showSnackbarWithAction(Context context, View contentView, String message, String actionItem, View.OnClickListener listener) {
        try {
            Spanned spanned = HtmlHelper.toSpanned(message);
            final Snackbar snackBar = Snackbar.make(contentView, spanned, Snackbar.LENGTH_LONG).setAction(actionItem, listener);
            snackBar.setActionTextColor(Color.WHITE);
            // The snackbar's root view is cast to SnackbarLayout to reach the action view by the
            // Material library's snackbar_action id.
            Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout)snackBar.getView();
            TextView actionText = snackBarLayout.findViewById(R.id.snackbar_action);
            // Turns off the default all-caps styling, so the label keeps the case it was given.
            actionText.setAllCaps(false);
            actionText.setText(HtmlHelper.toUnderlinedSpanned(actionItem));
            snackBar.getView().setBackgroundColor(ViewUtils.getThemeColor((ZSurveyDelegate)context.getApplicationContext(), ThemeAttrs.snackbarBackground));
            fitSnackbarWidth(context,snackBar);
            snackBar.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows the generic snackbarMessage string through showSimpleSnackbar, with no action.
     */
    public static void showDefaultSnackbar(Context context, View contentView) {
        try {
            showSimpleSnackbar(context, contentView, context.getResources().getString(StringIds.snackbarMessage));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows the same generic message as showDefaultSnackbar, plus a retry action that runs
     * retryClick.
     */
    public static void showRetrySnackbar(Context context, View contentView, View.OnClickListener retryClick) {
        try {
            showSnackbarAction(context, contentView, context.getResources().getString(StringIds.snackbarMessage), context.getResources().getString(StringIds.retry), retryClick);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Gives white message and action text but keeps the default background; showSnackbar and
     * showSnackbarWithAction are the methods that apply the themed colour.
     */
    public static void showSnackbarAction(Context context,View contentView, String snackbarMessage, String actionMessage, View.OnClickListener onClickAction) {
        try {
            final Snackbar snackBar = Snackbar.make(contentView, snackbarMessage, Snackbar.LENGTH_SHORT).setAction(actionMessage, onClickAction);
            snackBar.setActionTextColor(Color.WHITE);
            setSnackbarTextWhite(context,snackBar);
            fitSnackbarWidth(context,snackBar);
            snackBar.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The base case used by showDefaultSnackbar: short duration, white text, no action, default
     * background.
     */
    public static void showSimpleSnackbar(Context context,View contentView, final String snackbarMessage) {
        try {
            final Snackbar snackBar = Snackbar.make(contentView, snackbarMessage, Snackbar.LENGTH_SHORT);
            setSnackbarTextWhite(context,snackBar);
            fitSnackbarWidth(context,snackBar);
            snackBar.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
