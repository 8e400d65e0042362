// Plain stand-in for firebase-iid's InstanceIdResult (see FirebaseInstanceId here): the push token, or null.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
