package res;

import com.zoho.survey.R;

/** The app's dimensions (R.dimen), under the names its screens use. */
public final class DimenIds {
    public static final int hovering = R.dimen.hovering;
}
