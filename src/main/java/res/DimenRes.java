package res;

import com.zoho.survey.R;

/** The app's dimensions (R.dimen), under the names its screens use. */
public final class DimenRes {
    public static final int action_button_width = R.dimen.action_button_width;
    public static final int list_subtext_size = R.dimen.list_subtext_size;
    public static final int list_text_size = R.dimen.list_text_size;
    public static final int popupElevation = R.dimen.popupElevation;
}
