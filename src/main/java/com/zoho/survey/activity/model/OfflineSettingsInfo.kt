package com.zoho.survey.activity.model

import java.io.Serializable

/**
 * Serializable, so new fields must be serializable too; numeric settings default to zero.
 */
class OfflineSettingsInfo : Serializable {
    var collectorId = ""
    var autoUploadEnabled: Boolean = false
    var kioskEnabled: Boolean = false
    var offlineEnabled: Boolean = false
    var idleTime: Int = 0
    var refreshTime: Int = 0
    var passwordLen: Int = 0
    var initialPage = ""
    var shouldCollectGeoLocation: Boolean = false
    var modifiedDate = ""

}
