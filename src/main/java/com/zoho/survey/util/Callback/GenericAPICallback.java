package com.zoho.survey.util.Callback;

/**
 * Reports success or failure of an API call, without any data.
 */
public interface GenericAPICallback {
    void onSuccess();
    void onError();
}
