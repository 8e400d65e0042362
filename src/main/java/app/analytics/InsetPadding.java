package app.analytics;

import geometry.InsetValues;

import android.view.View;

import insets.InsetsHost;
import insets.InsetsSnapshot;

/**
 * Padding is the value captured at registration plus the current system bar inset, so repeated
 * insets dispatches replace the inset part instead of adding it again.
 */
public abstract class InsetPadding {
    public static void applyBottomPadding(View view) {
        // Read once here; reading it inside the listener would grow the padding on every dispatch.
        int paddingBottom = view.getPaddingBottom();
        InsetsHost.setInsetsListener(view, (v, insets) -> bottomInsetsListener(paddingBottom, v, insets));
    }

    public static void applyTopPadding(View view) {
        int paddingTop = view.getPaddingTop();

        InsetsHost.setInsetsListener(view, (v, insets) -> topInsetsListener(paddingTop, v, insets));
    }

    public static InsetsSnapshot bottomInsetsListener(int initialPadding, View view, InsetsSnapshot insetsCompat) {
        InsetValues insets = insetsCompat.getInsets(InsetsSnapshot.Type.navigationBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), initialPadding + insets.bottom);
        return insetsCompat;
    }

    public static InsetsSnapshot topInsetsListener(int initialPadding, View view, InsetsSnapshot insetsCompat) {
        InsetValues insets = insetsCompat.getInsets(InsetsSnapshot.Type.statusBars());
        view.setPadding(view.getPaddingLeft(), initialPadding + insets.top, view.getPaddingRight(), view.getPaddingBottom());
        return insetsCompat;
    }
}
