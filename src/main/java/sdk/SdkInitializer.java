package sdk;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts the bundled SDKs when the application starts: Firebase (push messages). Firebase reads its
 * project settings from the google_app_id, google_api_key, gcm_defaultSenderId and project_id string
 * resources; without them it stays off.
 */
public abstract class SdkInitializer {

    public static void init(Application application) {
        FirebaseApp.initializeApp(application);
    }
}
