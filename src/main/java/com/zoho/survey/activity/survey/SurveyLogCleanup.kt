package com.zoho.survey.activity.survey

import android.content.Context
import java.io.File
import kotlin.jvm.JvmStatic

object SurveyLogCleanup {

    private const val PREF_NAME = "survey_log_meta"

    @JvmStatic
    fun deleteUserSurveyLogs(context: Context) {
        // Removes the authenticated log folder and everything under it in one call. Guest logs
        // under LOG_GUEST are left in place.
        val authDir = File(context.filesDir, SurveyLogConstants.LOG_AUTHENTICATED)
        if (authDir.exists()) {
            authDir.deleteRecursively()
        }
    }

    /**
     * Deletes the guest log files of a survey and, if any was deleted, its metadata entry.
     *
     * @param context The Android context
     * @param surveyId The survey ID to delete logs for
     */
    fun deleteSurveyLog(context: Context, surveyId: String) {
        val logDir = File(context.filesDir, SurveyLogConstants.LOG_GUEST)
        if (!logDir.exists()) return

        // Delete 2 text logs and 1 pdf
        val logFiles = listOf(
            File(logDir, "${surveyId}_log_1.txt"),
            File(logDir, "${surveyId}_log_2.txt"),
            File(logDir, "${surveyId}_log.pdf")
        )

        // The metadata entry is dropped only when at least one file was actually deleted, so a
        // survey with no files on disk keeps its entry.
        var deleted = false
        for (file in logFiles) {
            if (file.exists()) {
                if (file.delete()) {
                    deleted = true
                }
            }
        }

        if (deleted) {
            // Remove from metadata
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(surveyId)
                .apply()
        }
    }

    /**
     * Clears the merged_survey_logs cache folder.
     */
    @JvmStatic
    fun clearOldMergedLogs(context: Context) {
        // Only direct children of the folder are deleted, and the folder itself stays.
        val dir = File(context.cacheDir, "merged_survey_logs")
        if (dir.exists()) dir.listFiles()?.forEach { it.delete() }
    }
}
