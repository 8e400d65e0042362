/*
 * Reports an outcome: saved to a given location, or cancelled.
 */
package com.zoho.survey.util.Callback

interface ZSAudioRecordCallback {
    fun onSave(saveLoc: String)
    fun onCancel()
}
