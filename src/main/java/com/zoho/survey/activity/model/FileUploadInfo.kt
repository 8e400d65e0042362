/*
 * Groups a question id with a mutable list of FieldInfo entries.
 */
package com.zoho.survey.activity.model

class FileUploadInfo {
    var questionId: String = ""
    var fieldInfoArr = java.util.ArrayList<FieldInfo>()
}
