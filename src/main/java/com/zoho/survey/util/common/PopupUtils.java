/*
 * Helpers that build, place and dismiss PopupWindow instances, with every step wrapped so a
 * failure is logged through LoggerUtil rather than thrown. getPopupWindow or getPopupWindowWrapped
 * create a focusable, outside-touchable window around a content view. Callers then pass that
 * window and view to a show method, which hides the keyboard, sets elevation, animates the
 * main_layout child and displays the window. showPopup fills the options_list ListView through
 * showPopupAtLoc before showing, while showPopupWithoutListAtLoc places the window using the
 * anchor's on-screen rectangle from locateView; dismissPopUpWindow closes a window only when it is
 * showing.
 */
package com.zoho.survey.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zoho.survey.R;
import com.zoho.survey.adapter.popup.OptionArrayAdapter;

import java.util.List;

public class PopupUtils {

    /**
     * The content view must contain a RelativeLayout with id main_layout and a ListView with id
     * options_list; otherwise the lookup or cast throws, the exception is only logged, and nothing
     * is shown. The multi-select flag and the two positions are passed through showPopupAtLoc to
     * OptionArrayAdapter.
     */
    public static void showPopup(Activity activity, View anchor, PopupWindow finalPopupWindow,
                                 View popupView,
                                 List<Integer> resourceList,
                                 View clickedView, AdapterView.OnItemClickListener itemClickListener,
                                 boolean mIsMultiSelect, int mSelectedPos, int mMoveToPosition) {
        try {
            CommonUIOperations.hideKeyboard(activity);
            finalPopupWindow.setElevation(activity.getResources().getDimension(R.dimen.report_list_elevation));
            Animation popupAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            // The loaded zoom_in animation has its length overridden to 200 ms.
            popupAnimation.setDuration(200);
            RelativeLayout popupLayout = (RelativeLayout) popupView.findViewById(R.id.main_layout);
            popupLayout.setAnimation(popupAnimation);
            popupLayout.setVisibility(View.VISIBLE);
            // A touch anywhere on main_layout dismisses the popup if it is showing. Returning
            // false leaves the event unconsumed, so the view's own touch handling still runs.
            popupLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    try {
                        if (finalPopupWindow.isShowing()) {
                            finalPopupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                    return false;
                }
            });
            ListView listView = (ListView) popupView.findViewById(R.id.options_list);
            // Passing null removes the separators between rows.
            listView.setDivider(null);
            listView.setOnItemClickListener(itemClickListener);
            // The popup appears only if showPopupAtLoc finds a non-empty resourceList and a
            // non-null clickedView.
            showPopupAtLoc( activity, anchor, finalPopupWindow, listView, resourceList, clickedView, mIsMultiSelect, mSelectedPos, mMoveToPosition);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Same setup as showPopup but with no list, and the window is centred with zero offsets in the
     * window that holds anchor.
     */
    public static void showPopupWithoutList(Activity activity, View anchor, PopupWindow finalPopupWindow, View popupView) {
        try {
            CommonUIOperations.hideKeyboard(activity);
            finalPopupWindow.setElevation(activity.getResources().getDimension(R.dimen.report_list_elevation));
            Animation popupAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            popupAnimation.setDuration(200);
            View popupLayout = popupView.findViewById(R.id.main_layout);
            popupLayout.setAnimation(popupAnimation);
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    try {
                        if (finalPopupWindow.isShowing()) {
                            finalPopupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        LoggerUtil.logException(e);
                    }
                    return false;
                }
            });
            // The animation style is set before showAtLocation so that it applies to this showing.
            finalPopupWindow.setAnimationStyle(R.style.animationPopupWindow);
            finalPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Builds the view's screen rectangle from getLocationOnScreen plus its width and height. For
     * example, a 200x50 view at (40,300) gives left 40, top 300, right 240, bottom 350. Returns
     * null for a null view or on any exception.
     */
    public static Rect locateView(View v)
    {
        try {
            int[] loc_int = new int[2];
            if (v == null) return null;
            try {
                v.getLocationOnScreen(loc_int);
            } catch (NullPointerException npe) {
                //Happens when the view doesn't exist on screen anymore.
                LoggerUtil.logException(npe);
                return null;
            }
            Rect location = new Rect();
            location.left = loc_int[0];
            location.top = loc_int[1];
            location.right = location.left + v.getWidth();
            location.bottom = location.top + v.getHeight();
            return location;
        } catch (Exception e) {
            LoggerUtil.logException(e);
            return null;
        }
    }

    /**
     * Chooses one of three placements from the flags. If locateView returns null, the dereference
     * throws, the exception is logged and the popup is not shown.
     */
    public static void showPopupWithoutListAtLoc(Activity activity, View anchor, PopupWindow finalPopupWindow, View popupView, boolean isPopupRight, boolean showTop, boolean fromInsertableVariable) {
        try {
            CommonUIOperations.hideKeyboard(activity);
            finalPopupWindow.setElevation(activity.getResources().getDimension(R.dimen.report_list_elevation));
            Animation popupAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            popupAnimation.setDuration(200);
            finalPopupWindow.setAnimationStyle(R.style.animationPopupWindow);
            Rect location;
            // This branch is taken only when neither isPopupRight nor fromInsertableVariable is
            // set.
            if(!isPopupRight && !fromInsertableVariable) {
                if (showTop) {
                    location = locateView(anchor);
                    // The x offset is half the anchor width minus 100 px from the left edge, and y
                    // is the anchor top. For example, width 200 and top 300 give x 0 and y 300.
                    finalPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, (location.right - location.left) / 2 - 100, location.top);
                } else {
                    location = locateView(anchor);
                    // With RIGHT gravity, the x offset of half the anchor width is measured from
                    // the right edge, and y is 10 px below the anchor bottom. For example, bottom
                    // 350 gives y 360.
                    finalPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, (location.right - location.left) / 2, location.bottom + 10);
                }
            } else {
                location = locateView(anchor);
                // The integer resource is ins_var_popup_right when fromInsertableVariable is set,
                // otherwise bform_more_popup_right when showTop is set, otherwise
                // matrix_dd_popup_right. For example, anchor right 240 with a resource of 100
                // gives x 140.
                int xPos = location.right - activity.getResources().getInteger(fromInsertableVariable ? R.integer.ins_var_popup_right : showTop ? R.integer.bform_more_popup_right : R.integer.matrix_dd_popup_right);
                finalPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xPos, location.top);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Binds a new OptionArrayAdapter and shows the window at the left edge with zero offsets. An
     * empty resourceList skips everything, and a null clickedView leaves the adapter set but shows
     * nothing.
     */
    public static void showPopupAtLoc(Activity activity, View anchor, PopupWindow finalPopupWindow, ListView listView, List<Integer> resourceList, View clickedView, boolean mIsMultiSelect, int mSelectedPos, int mMoveToPosition) {
        try {
            if (resourceList.size() > 0) {
                listView.setAdapter(new OptionArrayAdapter(activity, resourceList, mIsMultiSelect, mSelectedPos, mMoveToPosition));
                int[] location = new int[2];
                if(clickedView != null) {
                    clickedView.getLocationInWindow(location);
                    finalPopupWindow.setAnimationStyle(R.style.animationPopupWindow);
                    finalPopupWindow.showAtLocation(anchor, Gravity.LEFT, 0, 0);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    /**
     * Creates a full-screen window, focusable through the constructor flag, for callers to pass to
     * the show methods; returns null if construction throws.
     */
    public static PopupWindow getPopupWindow(Context context, View popupView) {
        try {
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setContentView(popupView);

            // Closes the popup window when touch outside.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background drawable is what lets older Android releases dismiss a
            // PopupWindow on outside touches.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            return popupWindow;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Same as getPopupWindow except the window is sized to its content rather than the full
     * screen.
     */
    public static PopupWindow getPopupWindowWrapped(Context context, View popupView) {
        try {
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setContentView(popupView);

            // Closes the popup window when touch outside.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            return popupWindow;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }


    /**
     * Does nothing for a null window or one that is not showing.
     */
    public static void dismissPopUpWindow(PopupWindow popupWindow) {
        try {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


}
