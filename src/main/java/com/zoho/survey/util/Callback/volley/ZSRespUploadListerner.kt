package com.zoho.survey.util.Callback.volley

/**
 * Callers learn only success or failure; the cause of a failure is never passed on.
 */
interface ZSRespUploadListerner {

    /**
     * Triggered every time the upload completes.
     * @param status true for success, false for all failure cases.
     */
    fun onCompletion(status: Boolean)
}
