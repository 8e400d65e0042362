package com.zoho.survey.util.Volley

import com.zoho.survey.ZSurveyDelegate

/**
 * Resolves through the application context, so ZSurveyDelegate must be initialised first.
 */
fun getStringFromResource(id: Int): String {
    return ZSurveyDelegate.getInstance().applicationContext.getString(id)
}
