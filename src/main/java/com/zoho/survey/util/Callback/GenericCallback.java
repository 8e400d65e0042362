/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.zoho.survey.util.Callback;

public interface GenericCallback {
    void onCall();
}
