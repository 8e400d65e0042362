/*
 * A serializable holder of settings: four flags, three integers and three strings, each defaulting
 * to false, zero or empty, so an instance can be filled in field by field.
 */
package com.zoho.survey.activity.model

import java.io.Serializable

class OfflineSettingsInfo : Serializable {
    var collectorId = ""
    var isAutoUploadEnabled: Boolean = false
    var isKioskEnabled: Boolean = false
    var isOfflineModeEnabled: Boolean = false
    var idleWaitTime: Int = 0
    var refreshTime: Int = 0
    var passwordLength: Int = 0
    var initialPage = ""
    var requiresLocation: Boolean = false
    var modifiedDate = ""

}
