/*
 * Holds the string constants used by survey logging: exit reasons, survey and response lifecycle
 * event names, a deleted-log marker, and the names of the two log folders.
 */
package com.zoho.survey.activity.survey

class SurveyLogConstants {
    companion object {
        const val EXIT_DUE_KISOK: String = "exit_kiosk"
        const val EXIT_WITHOUT_SUBMIT: String = "exit_without_submit"
        const val EXIT_WITH_SUBMIT: String = "exit_with_submit"

        const val LOG_FILE_DELETED: String = "log_file_deleted"

        /**
         * These are folder names under the app's files directory. SurveyLogCleanup deletes
         * per-survey files from the guest folder and removes the whole authenticated folder.
         */
        const val LOG_GUEST: String = "survey_logs"
        const val LOG_AUTHENTICATED: String = "survey_logs_authenticated"

        const val SURVEY_SUBMITTED : String = "survey_submitted"
        const val SURVEY_INITIATED : String = "survey_initiated"

        const val RESPONSE_UPLOADED : String = "response_uploaded"
        const val RESPONSE_UPLOAD_FAILED : String = "response_upload_failed"
        const val RESPONSE_VIEWED : String = "response_viewed"
        const val RESPONSE_EDITED : String = "response_edited"
        const val RESPONSE_TRASHED : String = "response_trashed"
        const val RESPONSE_RESTORED : String = "response_restored"
        const val RESPONSE_DELETED : String = "response_deleted"
    }
}
