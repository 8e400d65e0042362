package res;

import com.zoho.survey.R;

/** The app's integers (R.integer), under the names its screens use. */
public final class IntegerIds {
    public static final int offsetAlignLeft = R.integer.offsetAlignLeft;
    public static final int offsetAlignRight = R.integer.offsetAlignRight;
    public static final int offsetAlignTop = R.integer.offsetAlignTop;
}
