// Plain stand-in for Firebase's instance-id client (com.google.firebase.iid, firebase-iid); only the call
// the app makes. The push token comes from Google Play services and Google's token servers, which can't be
// had here, so no token is ever issued: getInstanceId() succeeds with no token, as the real call answers
// before a token exists.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> null);
    }
}
