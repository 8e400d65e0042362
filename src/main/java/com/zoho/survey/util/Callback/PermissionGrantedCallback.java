/*
 * Callback with a single no-argument method, onPermissionGranted, that returns nothing.
 */
package com.zoho.survey.util.Callback;

public interface PermissionGrantedCallback {
    void onPermissionGranted();
}
