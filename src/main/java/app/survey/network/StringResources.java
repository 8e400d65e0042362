package app.survey.network;

import kotlin.jvm.internal.Intrinsics;

import com.zoho.survey.ZSurveyDelegate;

/**
 * Centralized access to string resources via string ID constants.
 */
public abstract class StringResources {

    /**
     * Resolved through the application context. An unknown id throws Resources.NotFoundException.
     */
    public static final String getStringResource(int resId) {
        String string = ZSurveyDelegate.getInstance().getApplicationContext().getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
