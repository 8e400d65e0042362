package res;

import com.zoho.survey.R;

/** The app's animations (R.anim), under the names its screens use. */
public final class TransitionAnim {
    public static final int enterAnim = R.anim.enterAnim;
    public static final int exitAnim = R.anim.exitAnim;
}
