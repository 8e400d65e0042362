package res;

import com.zoho.survey.R;

/** The app's styles (R.style), under the names its screens use. */
public final class StyleIds {
    public static final int dialog_animation = R.style.dialog_animation;
    public static final int popupAnimation = R.style.popupAnimation;
}
