package res;

import com.zoho.survey.R;

/** The app's arrays (R.array), under the names its screens use. */
public final class ArrayRes {
    public static final int drawer_menu_titles = R.array.drawer_menu_titles;
    public static final int status_labels = R.array.status_labels;
    public static final int tourDescriptions = R.array.tourDescriptions;
    public static final int tour_descriptions = R.array.tour_descriptions;
}
