/*
 * Keeps the two constructor strings in the mutable properties surveyRefName and offlineURL.
 */
package com.zoho.survey.activity.model

class SurveyInfo(surveyName: String, url: String) {

    var surveyRefName = surveyName
    var offlineURL = url
}
