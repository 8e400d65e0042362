package res;

import com.zoho.survey.R;

/** The app's colours (R.color), under the names its screens use. */
public final class ColorIds {
    public static final int bg_secondary_color = R.color.bg_secondary_color;
    public static final int bg_secondary_color_dark = R.color.bg_secondary_color_dark;
}
