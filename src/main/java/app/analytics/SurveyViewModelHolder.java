/*
 * Exposes one process-wide MutableLiveData that is created once when the class loads and holds no
 * value until something sets one.
 */
package app.analytics;

import androidx.lifecycle.MutableLiveData;

public final class SurveyViewModelHolder {
    public static final SurveyViewModelHolder INSTANCE = new SurveyViewModelHolder();
    public static final MutableLiveData store;

    static {
        store = new MutableLiveData();
    }


    public final MutableLiveData getStore() {
        return store;
    }
}
