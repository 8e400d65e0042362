/*
 * A data holder for a status flag and four strings, each starting empty.
 */
package com.zoho.survey.activity.model

class Collector {

    var status: Boolean = false
    var collectorId = ""
    var name = ""
    var uniqueURL = ""
    var uniqueId = ""

}
