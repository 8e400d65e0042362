package com.zoho.survey.activity.model

/**
 * A display string paired with apiValue, which defaults to zero.
 */
class KioskInfo {
    var displayStr = ""
    var apiValue = 0

}
