/*
 * Lists the three states a survey can be in, from not started to finished.
 */
package com.zoho.survey.activity.survey

enum class SurveyState {
    NOT_STARTED,
    IN_PROGRESS,
    FINISHED
}
