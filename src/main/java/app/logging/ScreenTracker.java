/*
 * Static UI helpers, each of which catches and logs its own exceptions through LoggerUtil instead
 * of throwing. setPhoneNumber and setEmailAddress turn a text view into an underlined link: they
 * store the target in the view's tag, and one of two shared click listeners later reads that tag
 * and opens the dialer or an email through ViewUtils. Both listeners, and setEmailAddress, use the
 * activity held in the static weak reference set by the constructor. The other helpers flash a
 * background and restore it after a delay, scale icon and status bar alpha, defer scrolling until
 * the view's queue runs, and cap text length.
 */
package app.logging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.customview.view.CustomTextView;
import com.zoho.survey.util.common.LoggerUtil;
import com.zoho.survey.util.common.StringUtils;

import res.ThemeAttrs;

public class ScreenTracker {
    /**
     * The reference is shared by all instances, so each construction replaces the activity used
     * before; being weak, it does not keep a finished activity alive, and get() then returns null.
     */
    private static WeakReference<Activity> activity;

    /**
     * Stores a weak reference to the activity statically. setEmailAddress and both click listeners read it, so until
     * an instance has been created they fail inside their catch blocks and only log.
     */
    public ScreenTracker(Activity activity){
       ScreenTracker.activity = new WeakReference<>(activity);
    }

    /**
     * The tag holds the number already converted by StringUtils.getDialerPhoneNumber, not the
     * shown text, so openDialerListener dials that converted form while the underlined original is
     * displayed.
     */
    public static void setPhoneNumber(CustomTextView mTextView, String phoneNumber) {
        try {
            mTextView.setFocusable(false);
            mTextView.setFocusableInTouchMode(false);
            mTextView.setText(HtmlHelper.toUnderlinedSpanned(phoneNumber));
            mTextView.setClickable(true);
            mTextView.setTag(StringUtils.getDialerPhoneNumber(phoneNumber));
            mTextView.setOnClickListener(openDialerListener);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The tag is set from getText() after the spanned text is applied, so it holds the displayed
     * value; openGmailListener turns it back into a plain string with toString().
     */
    public static void setEmailAddress(CustomTextView mTextView, String email) {
        try {
            mTextView.setFocusable(false);
            mTextView.setFocusableInTouchMode(false);
            mTextView.setText(HtmlHelper.toUnderlinedSpanned(email));
            mTextView.setClickable(true);
            // If the activity is gone, the exception raised here skips the tag and listener below,
            // leaving the view clickable but with no email action.
            mTextView.setTextColor(activity.get().getResources().getColor(R.color.show_responses));
            mTextView.setTag(mTextView.getText());
            mTextView.setOnClickListener(openGmailListener);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The listener is stateless and shared by every email view. It reads the target only from the
     * clicked view's tag, which must have been set first.
     */
    public static View.OnClickListener openGmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ViewUtils.sendEmail(activity.get(), view.getTag().toString());
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    /**
     * Shared by every phone view; a view clicked without a tag throws on toString(), and that is
     * only logged.
     */
    public static View.OnClickListener openDialerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ViewUtils.dialPhone(activity.get(), view.getTag().toString());
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        }
    };

    /**
     * Shows the highlight drawable for one second, then puts back the plain report background, not
     * whatever the view had before. Null views are ignored.
     */
    public static void highlightChartChangedQn(Context context, View highlightedChart) {
        try {
            if (highlightedChart != null) {
                blinkLayout(highlightedChart, context.getResources().getDrawable(R.drawable.custom_report_questions_background_highlight),
                        context.getResources().getDrawable(R.drawable.custom_report_questions_background));
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The view ends up white after the 500 ms flash, whatever its background colour was before.
     */
    public static void highlightViewByColor(Context context, View highlightedChart) {
        try {
            if (highlightedChart != null) {
                blinkLayout(highlightedChart, context.getResources().getColor(R.color.qn_cond_add_highlight),
                        context.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, so this must run on a looper thread such
     * as the main thread. The original drawable comes back 1000 ms later, even if the view has
     * since been detached.
     */
    public static void blinkLayout(final View view, final Drawable secondColor, final Drawable originalColor) {
        try {
            view.setBackground(secondColor);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setBackground(originalColor);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Same pattern as the drawable overload, with colour ints and a shorter 500 ms delay.
     */
    public static void blinkLayout(final View view, final int secondColor, final int originalColor) {
        try {
            view.setBackgroundColor(secondColor);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setBackgroundColor(originalColor);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            }, 500);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void changeMenuItemColor(MenuItem menuItem, int percent) {
        try {
            if (menuItem != null) {
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    // mutate() gives this icon its own drawable state, so the alpha change does
                    // not reach other users of the same drawable resource.
                    icon.mutate();
                    // percent maps 0–100 onto alpha 0–255 with integer division: 50 gives 255*50 =
                    // 12750, and 12750/100 = 127. Values above 100 give alpha above 255.
                    icon.setAlpha(255 * percent / 100);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void setBackground(Context context, View view, int id, int color) {
        try {
            view.setBackground(context.getDrawable(id));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * The translucent flag is cleared and the system-bar-background flag added before the colour
     * is set, because a status bar colour only takes effect with that flag set and translucency
     * off.
     */
    public static void changeStatusBarColor(Activity activity, int color, float alpha) {
        try {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(adjustAlpha(color, alpha));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void changeStatusBarColor(Activity activity, int colorId) {
        try {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * A factor of 1.0 leaves the theme's button colour alpha as it is.
     */
    public static void changeStatusBarColor(Activity activity) {
        try {
            changeStatusBarColor(activity, ViewUtils.getThemeColor(ZSurveyDelegate.getInstance(), ThemeAttrs.buttonColor), 1.0f);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Only alpha is scaled; RGB is kept. Example: 0xFF336699 with factor 0.5 gives round(255 ×
     * 0.5) = 128, so the result is 0x80336699.
     */
    public static int adjustAlpha(int color, float factor) {
        try {
            int alpha = Math.round(Color.alpha(color) * factor);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            return Color.argb(alpha, red, green, blue);
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return 0;
        }
    }

    public static void scrollToTop(ScrollView scrollView) {
        try {
            scrollView.scrollTo(0, 0);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void scrollToBottom(final ScrollView scrollView) {
        try {
            // post() queues the scroll on the view's message queue, so it runs after the work
            // already queued there rather than immediately.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void scrollToPos(final ScrollView view, final int x, final int y) {
        try {
            view.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.scrollTo(x, y);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void scrollRecViewToPos(final RecyclerView view, final int pos) {
        try {
            // smoothScrollToPosition animates to the adapter position once the posted runnable
            // runs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.smoothScrollToPosition(pos);
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
    public static void setMaxLength(CustomTextView edtText, int length) {
        try {
            // The new array replaces every existing input filter on the view with this single
            // length limit.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(length);
            edtText .setFilters(FilterArray);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }
}
