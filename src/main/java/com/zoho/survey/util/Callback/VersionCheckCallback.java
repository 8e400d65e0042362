/*
 * Callback with a single no-argument method, onValidVersion, that returns nothing.
 */
package com.zoho.survey.util.Callback;

public interface VersionCheckCallback {

    void onValidVersion();
}
