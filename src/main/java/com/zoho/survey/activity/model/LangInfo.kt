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
    var name = ""

    /**
     * Language short form
     */
    var code = ""

    /**
     * Language selected or not
     */
    var isSelected = false

    /**
     * Default language or not
     */
    var isDefault = false

    /**
     * Language already downloaded for offline use or not
     */
    var isDownloaded = false
}
