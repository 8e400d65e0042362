/*
 * Pads a view by the system bar size on top of the padding it had when the helper was called.
 * applyBottomPadding adds the navigation bar height at the bottom, and applyTopPadding adds the
 * status bar height at the top.
 */
package app.analytics;

import androidx.core.graphics.Insets;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class InsetPadding {
    public static void applyBottomPadding(View view) {
        int paddingBottom = view.getPaddingBottom();
        // The padding is read once, here, so each later insets pass sets it to the original value
        // plus the inset instead of adding again. ViewCompat keeps one insets listener per view,
        // so calling both helpers on one view leaves only the last one active.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> bottomInsetsListener(paddingBottom, v, insets));
    }

    public static void applyTopPadding(View view) {
        int paddingTop = view.getPaddingTop();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> topInsetsListener(paddingTop, v, insets));
    }

    public static WindowInsetsCompat bottomInsetsListener(int initialPadding, View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), initialPadding + insets.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insetsCompat;
    }

    public static WindowInsetsCompat topInsetsListener(int initialPadding, View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());
        view.setPadding(view.getPaddingLeft(), initialPadding + insets.top, view.getPaddingRight(), view.getPaddingBottom());
        return insetsCompat;
    }
}
