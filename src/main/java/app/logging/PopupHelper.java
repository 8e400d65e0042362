/*
 * Builds, positions and dismisses PopupWindows. Two factories create focusable, outside-touchable
 * popups with a dialog animation; one fills the screen and the other is sized to its content.
 * showListPopup prepares a popup layout with an overlay that dismisses the popup on touch and a
 * list whose adapter fillListAdapter sets before showing. showPopupAnchored places a popup next to
 * an anchor view using screen coordinates from getViewScreenRect. Every method logs exceptions
 * instead of throwing them.
 */
package app.logging;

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

import java.util.List;

import app.adapter.SurveyListAdapter;
import res.AnimIds;
import res.DimenRes;
import res.IntegerIds;
import res.StyleIds;
import res.ViewIds;

public abstract class PopupHelper {

    /**
     * A null popup, or one that is not showing, is left alone.
     */
    public static void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sizes the popup to fill its parent in both directions; the constructor's true argument
     * already makes it focusable.
     */
    public static PopupWindow createFullWidthPopup(Context context, View content) {
        try {
            PopupWindow popup = new PopupWindow(
                    content,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true
            );
            popup.setContentView(content);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            // An empty drawable is set as background; on older platform versions PopupWindow only
            // handles outside touches when a background is present.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            return popup;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Same settings as createFullWidthPopup, but the popup is sized to its content view.
     */
    public static PopupWindow createWrapContentPopup(Context context, View content) {
        try {
            PopupWindow popup = new PopupWindow(
                    content,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );
            popup.setContentView(content);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            return popup;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Combines the view's on-screen position with its size; for example, a view at (40, 200) that
     * is 100 by 50 gives left 40, top 200, right 140, bottom 250. A null view, or a failure while
     * reading the location, gives null.
     */
    public static Rect getViewScreenRect(View view) {
        try {
            int[] location = new int[2];
            if (view == null) return null;

            try {
                view.getLocationOnScreen(location);
            } catch (NullPointerException nullException) {
                LogUtils.logException(nullException);
                return null;
            }

            Rect frame = new Rect();
            frame.left = location[0];
            frame.top = location[1];
            frame.right = frame.left + view.getWidth();
            frame.bottom = frame.top + view.getHeight();
            return frame;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Hides the keyboard, lifts the popup by the elevation dimension, and slides in the overlay
     * over 200 ms. It then wires the list's click listener and hands off to fillListAdapter to
     * show the popup. popupLayout must contain both the overlay and the list ids, or the lookups
     * fail and nothing is shown.
     */
    public static void showListPopup(Activity context, View parentView, PopupWindow popupWindow, View popupLayout,
                                     List optionList, View selectedItem,
                                     AdapterView.OnItemClickListener itemClickListener,
                                     boolean compareEnabled, int compareMode, int layoutType) {
        try {
            ViewUtils.hideKeyboard(context);

            float elevation = context.getResources().getDimension(DimenRes.popupElevation);
            popupWindow.setElevation(elevation);

            Animation slideInAnim = AnimationUtils.loadAnimation(context, AnimIds.popupShow);
            slideInAnim.setDuration(200);

            RelativeLayout overlayView = popupLayout.findViewById(ViewIds.popupOverlay);
            overlayView.setAnimation(slideInAnim);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Returning false leaves the touch unconsumed, so it still reaches whatever
                    // lies underneath after the dismiss.
                    return false;
                }
            });

            ListView listView = popupLayout.findViewById(ViewIds.popupList);
            // Removes the list's default dividers.
            listView.setDivider(null);
            listView.setOnItemClickListener(itemClickListener);

            fillListAdapter(context, parentView, popupWindow, listView, optionList, selectedItem, compareEnabled, compareMode, layoutType);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An empty list sets no adapter and shows nothing. A null anchorView sets the adapter but does
     * not show the popup. A null list throws and is only logged.
     */
    public static void fillListAdapter(Activity context, View parentView, PopupWindow popupWindow, ListView listView,
                                       List itemList, View anchorView, boolean compareEnabled, int compareMode, int layoutType) {
        try {
            if (itemList.size() > 0) {
                SurveyListAdapter adapter = new SurveyListAdapter(context, itemList, compareEnabled, compareMode, layoutType);
                listView.setAdapter(adapter);

                int[] location = new int[2];
                if (anchorView != null) {
                    anchorView.getLocationInWindow(location);

                    popupWindow.setAnimationStyle(StyleIds.popupAnimation);
                    // parentView only supplies the window; with Gravity.LEFT and zero offsets the
                    // popup sits at the window's left edge rather than beside the anchor.
                    popupWindow.showAtLocation(parentView, Gravity.LEFT, 0, 0);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Chooses one of three placements from the flags. alignRight or alignTop takes precedence over
     * alignLeft, and with no flag set the popup goes below the anchor.
     */
    public static void showPopupAnchored(Activity activity, View anchorView, PopupWindow popupWindow, View contentView,
                                         boolean alignRight, boolean alignLeft, boolean alignTop) {
        try {
            ViewUtils.hideKeyboard(activity);

            float elevation = activity.getResources().getDimension(DimenRes.popupElevation);
            popupWindow.setElevation(elevation);

            Animation fadeInAnim = AnimationUtils.loadAnimation(activity, AnimIds.popupShow);
            fadeInAnim.setDuration(200);
            popupWindow.setAnimationStyle(StyleIds.popupAnimation);

            if (alignRight || alignTop) {
                Rect anchorRect = PopupHelper.getViewScreenRect(anchorView);
                // For the offset resource, alignTop wins, then alignLeft, then alignRight. The
                // popup's left edge goes that many pixels left of the anchor's right edge; for
                // example, a right edge of 500 and an offset of 120 give x = 380, level with the
                // anchor's top.
                int horizontalOffset = activity.getResources().getInteger(alignTop ? IntegerIds.offsetAlignTop :
                        (alignLeft ? IntegerIds.offsetAlignLeft : IntegerIds.offsetAlignRight));
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, anchorRect.right - horizontalOffset, anchorRect.top);
            } else if (alignLeft) {
                Rect anchorRect = PopupHelper.getViewScreenRect(anchorView);
                // Only the anchor's width is used, not its position: an anchor 300 wide gives x =
                // 150 - 100 = 50 from the window's left.
                int horizontalOffset = (anchorRect.right - anchorRect.left) / 2;
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, horizontalOffset - 100, anchorRect.top);
            } else {
                Rect anchorRect = PopupHelper.getViewScreenRect(anchorView);
                int verticalOffset = 10;
                // With Gravity.RIGHT, x is measured from the right edge, so an anchor 200 wide
                // with bottom 600 places the popup 100 from the right at y = 610. The division is
                // done in integers before the result becomes a float.
                float horizontalOffset = (anchorRect.right - anchorRect.left) / 2;
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, (int) horizontalOffset, anchorRect.bottom + verticalOffset);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
