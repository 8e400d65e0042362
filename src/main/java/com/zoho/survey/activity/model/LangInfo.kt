package com.zoho.survey.activity.model

import java.io.Serializable

/**
 * Serializable, so any added field must be serializable or serialization fails.
 */
class LangInfo : Serializable {

    /**
     * Language Id
     */
    var langId = ""

    /**
     * Language string
     */
    var langName = ""

    /**
     * Language short form
     */
    var langKey = ""

    /**
     * Language selected or not
     */
    var isSelected = false

    /**
     * Default language or not
     */
    var isDefaultLang = false
}
