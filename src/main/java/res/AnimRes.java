package res;

import com.zoho.survey.R;

/** The app's animations (R.anim), under the names its screens use. */
public final class AnimRes {
    public static final int back_enter_anim = R.anim.back_enter_anim;
    public static final int enterAnim = R.anim.enterAnim;
    public static final int enter_anim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exitAnim;
    public static final int exit_anim = R.anim.exit_anim;
}
