/*
 * Keeps views clear of the system bars and places one view below another. The padding helpers
 * capture the view's current padding, install an insets listener that adds the navigation or
 * status bar size to it, and then request a fresh insets pass. matchTopMarginTo sets a
 * RelativeLayout child's top margin to an anchor view's height, either immediately or after the
 * anchor's next layout.
 */
package app.analytics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class ViewInsets {

    public static final void addBottomPadding(View view) {
        int bottomPadding = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> bottomInsetsListener(bottomPadding, v, insets));
        // The request makes the listener run even if insets were already dispatched before it was
        // installed. Because the padding is captured once, repeated passes do not stack: 8 plus a
        // 48 inset always gives 56.
        ViewCompat.requestApplyInsets(view);
    }

    public static final WindowInsetsCompat bottomInsetsListener(int initialPadding, View view, WindowInsetsCompat insetsCompat) {
        int bottom = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), initialPadding + bottom);
        return insetsCompat;
    }

    public static final void addTopPadding(View view) {
        int topPadding = view.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> topInsetsListener(topPadding, v, insets));
        ViewCompat.requestApplyInsets(view);
    }

    public static final WindowInsetsCompat topInsetsListener(int initialPadding, View view, WindowInsetsCompat insetsCompat) {
        int top = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(view.getPaddingLeft(), initialPadding + top, view.getPaddingRight(), view.getPaddingBottom());
        return insetsCompat;
    }

    public static final void matchTopMarginTo(View view, View anchorView) {
        if (anchorView.isLaidOut() && !anchorView.isLayoutRequested()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // If the view's layout params are not RelativeLayout params, it is left unchanged.
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).topMargin = anchorView.getHeight();
                view.setLayoutParams(params);
            }
        } else {
            // Waits for the anchor's first layout before copying its height.
            anchorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View changedView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself on its first callback, so later size changes of
                    // the anchor no longer update the margin.
                    changedView.removeOnLayoutChangeListener(this);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).topMargin = anchorView.getHeight();
                        view.setLayoutParams(layoutParams);
                    }

                }
            });
        }

    }
}
