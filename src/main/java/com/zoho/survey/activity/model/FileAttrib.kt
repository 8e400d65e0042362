/*
 * Pairs a file name with a size string; pathString starts empty.
 */
package com.zoho.survey.activity.model

class FileAttrib(var fileName: String, var fileSize: String) {
    var pathString = ""
}
