/*
 * Callback that receives the string result when CustomAsyncTask finishes.
 */
package com.zoho.survey.util.Callback;

public interface AsyncResponseCallback {
    void onProcessFinish(String result);
}
