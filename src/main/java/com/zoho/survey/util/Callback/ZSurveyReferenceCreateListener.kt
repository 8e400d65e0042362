package com.zoho.survey.util.Callback

/**
 * Callback for Survey Reference creation process
 */
interface ZSurveyReferenceCreateListener {

    /**
     * On completion of Survey Reference creation
     */
    fun onCompletion()
}
