/*
 * Holds a field id and an ordered, mutable list of path strings.
 */
package com.zoho.survey.activity.model

class FieldInfo {
    var fieldId = ""
    var pathArr = ArrayList<String>()
}
