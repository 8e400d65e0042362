package com.zoho.survey.activity.model

/**
 * A display label paired with value, which defaults to zero.
 */
class KioskInfo {
    var label = ""
    var value = 0

}
