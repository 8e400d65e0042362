package com.zoho.survey.activity.model

/**
 * A file path paired with its key; both can change later.
 */
class FileInfo(filePath: String, key: String) {
    var filePathName = filePath
    var keyName = key

    /** SurveyResponseUploader's names: the file on disk and its multipart part name. */
    val path: String get() = filePathName
    val fieldName: String get() = keyName
}
