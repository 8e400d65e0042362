package app.analytics;

import androidx.lifecycle.C_2;

public final class SurveyViewModelHolder {
    public static final SurveyViewModelHolder INSTANCE = new SurveyViewModelHolder();
    /**
     * Created once at class load; every getStore call returns this same instance.
     */
    public static final C_2 store;

    static {
        store = new C_2();
    }


    public final C_2 getStore() {
        return store;
    }
}
