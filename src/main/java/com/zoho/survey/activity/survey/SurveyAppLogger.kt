/*
 * Records survey activity as time-stamped lines in per-survey text logs under app-private storage,
 * and exports them as one PDF. log picks a target through getWritableLogFile, which rotates
 * between two files of about 5000 lines each, adds a date banner when the day changes, then
 * appends a message from displayMessageForKey. getSurveylogs builds a device and app header,
 * merges both files into a cache text file through mergeSurveyLogFiles, then convertTxtToPdf draws
 * that text onto A4-sized pages. The folder held in LOG_DIR depends on sign-in state, so an export
 * only sees logs written under the same state.
 */
package com.zoho.survey.activity.survey

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.util.Log
import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.authentication.getCurrentUser
import com.zoho.survey.authentication.isUserLoggedIn
import com.zoho.survey.util.Volley.getStringFromResource
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every log, getSurveylogs and convertTxtToPdf call reassigns this from the login state.
 */
object SurveyAppLogger {
    /**
     * Folder name under filesDir. log, getSurveylogs and convertTxtToPdf each set it before using
     * it, so this initial value is never read.
     */
    private var LOG_DIR = "survey_logs"

    private const val PREF_NAME = "survey_log_meta"
    private const val DATE_FORMAT = "yyyy-MM-dd"
    private const val TIME_FORMAT = "HH:mm:ss"
    fun log(
        context: Context,
        surveyId: String,
        logType: String,
        responseCount: Int =1
    ) {
        try {
            LOG_DIR = if(ZSurveyDelegate.getContext().isUserLoggedIn()){
                "survey_logs_authenticated"
            }else{
                "survey_logs"
            }

            val logDir = File(context.filesDir, LOG_DIR)

            if (!logDir.exists()) logDir.mkdirs()

            // The target file is chosen before the banner check, so the check reads the file that
            // is about to be written.
            val logFile = getWritableLogFile(context, logDir, surveyId)
            val todayDate = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                .format(Date())
            // A new or rotated file has no banner and always gets one. Otherwise a banner is added
            // only when the last banner names a different day.
            if (shouldWriteDateHeader(logFile, todayDate)) {

                logFile.appendText("\n\n===== $todayDate =====\n")
            }
            val message= displayMessageForKey(context,logType, responseCount)
            val time = SimpleDateFormat(TIME_FORMAT, Locale.getDefault())
                .format(Date())

            // Each entry reads "time | message". The leading newlines in the banner leave a gap
            // before each new day.
            logFile.appendText("$time | $message\n")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun countLines(file: File): Int {
        if (!file.exists()) return 0
        // Reads the whole file to count lines. log calls this twice per entry, so its cost grows
        // with file size up to the cap.
        return file.bufferedReader().useLines { it.count() }
    }
    /**
     * Tracing the cases: if file1 is missing or under 5000 lines, file1 is used. Else, if file2 is
     * missing or under 5000 lines, file2 is used. If both are full, the one modified earlier is
     * deleted and returned. Because the check runs before writing, a file can end a few lines over
     * 5000. For example, at 4999 lines a banner plus an entry brings it to 5003.
     */
    fun getWritableLogFile(context: Context, logDir: File, surveyId: String): File {

        val file1 = File(logDir, "${surveyId}_log_1.txt")
        val file2 = File(logDir, "${surveyId}_log_2.txt")

        val lines1 = countLines(file1)
        val lines2 = countLines(file2)

        return when {

            !file1.exists() -> file1

            lines1 < 5000 -> file1

            else -> {


                if (!file2.exists() || lines2 >= 5000) {


                    if (file2.exists()) {

                        // Replace oldest
                        if (file1.lastModified() > file2.lastModified()) {
                            file2.delete()
                        } else {
                            file1.delete()
                            // Returns the deleted path at once. The next appendText in log creates
                            // the file again.
                            file1.let { return it }
                        }
                    }

                    file2

                } else {
                    file2
                }
            }
        }
    }
    /**
     * Maps an event key to a localized string. Any unknown key falls back to the response-deleted
     * text.
     */
    private fun displayMessageForKey(context: Context,logType: String, responseCount: Int = 0):String
    {
        return when (logType) {
            "survey_initiated" ->
            {
                getStringFromResource(R.string.survey_initiated)

            }
            "survey_submitted" ->
            {
                getStringFromResource(R.string.survey_submitted)

            }
            "response_uploaded" ->
            {
                val response=getStringFromResource(R.string.response_upload)
                // Every occurrence of the literal text "count" in the resource string becomes the
                // number. For example, a count of 3 replaces each "count" with "3".
                val msg = response.replace("count",responseCount.toString())
                msg
            }
            "response_viewed" ->
            {
                getStringFromResource(R.string.response_viewed)
            }
            "response_edited" ->
            {
                getStringFromResource(R.string.response_edited)
            }
            "response_deleted" ->
            {
                getStringFromResource(R.string.response_deleted)
            }
            "response_trashed" ->
            {
                getStringFromResource(R.string.response_trashed)

            }
            "response_restored" ->
            {
                getStringFromResource(R.string.response_restored)
            }
            "response_upload_failed" ->
            {
                getStringFromResource(R.string.response_upload_failed)
            }
            "exit_with_submit" ->
            {
                getStringFromResource(R.string.exit_with_submit)

            }
            "exit_without_submit" ->
            {
                getStringFromResource(R.string.exit_without_submit)

            }
            "log_file_deleted" ->
            {
                getStringFromResource(R.string.log_file_deleted)

            }

            "exit_kiosk" ->
            {
                getStringFromResource(R.string.exit_kiosk)

            }
            else ->
            {
                getStringFromResource(R.string.response_deleted)
            }

        }
    }

    private fun shouldWriteDateHeader(logFile: File, todayDate: String): Boolean {

        if (!logFile.exists()) return true

        // Only banner lines start and end with "=====". The whole file is read to find the last
        // one, and a file with no banner needs one.
        val lastLine = logFile.readLines().lastOrNull { it.startsWith("=====") && it.endsWith("=====") } ?: return true
        // A substring test against the formatted date. The date has no locale-dependent words, so
        // the same day always matches.
        return !lastLine.contains(todayDate)
    }
    /**
     * Header placed at the top of the merged export. getPackageInfo is called for this app's own
     * package.
     */
    private fun buildHeader(context: Context, surveyId: String): String {

        val pm = context.packageManager
        val pInfo = pm.getPackageInfo(context.packageName, 0)

        val versionName = pInfo.versionName ?: ""
        // longVersionCode exists only from API 28. Older devices need the deprecated int field.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            pInfo.versionCode.toString()
        }
        val currentDate = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        ).format(Date())
        // Stays empty when signed out, which leaves a blank line in the header. When signed in, it
        // holds the user's zuid line.
        var user = ""

        if(ZSurveyDelegate.getContext().isUserLoggedIn())
        {
            val userInfo = getCurrentUser(ZSurveyDelegate.getContext())
            user="""
            ${
                logLine(
                    "User ID",
                    userInfo?.getString("zuid")
                )
            }  
           
            """.trimIndent()
        }
        return """
===== SURVEY LOG START =====

${logLine("Survey ID", surveyId)}
${logLine("App Version", versionName)}
${logLine("Android", Build.VERSION.RELEASE)}
${logLine("Device", Build.MODEL)}
${logLine("Log Started At", currentDate)}
${logLine("Manufacturer", Build.MANUFACTURER)}
${logLine("Is User Signed In", ZSurveyDelegate.getContext().isUserLoggedIn())}
$user
============================
""".trimIndent()
    }
    fun logLine(label: String, value: Any?): String
    {
        // Pads the label to 20 columns, so the colons line up. For example, "Device" gets 14
        // trailing spaces. A null value prints as "null".
        return String.format("%-20s : %s", label, value)
    }

    /**
     * Returns null when neither log file exists. The header is built first, so errors from the
     * package lookup are thrown even in that case.
     */
    fun getSurveylogs(context: Context, surveyId: String) : File? {
        LOG_DIR = if(ZSurveyDelegate.getContext().isUserLoggedIn()){
            "survey_logs_authenticated"
        }else{
            "survey_logs"
        }
        val base= File(context.filesDir, LOG_DIR)
        val file1=File(base, "${surveyId}_log_1.txt")
        val file2=File(base, "${surveyId}_log_2.txt")
        val header=buildHeader(context,surveyId)

        if(!file1.exists() && !file2.exists())return null
        // This is null when both files are empty. convertTxtToPdf then writes a PDF with one blank
        // page.
        val mergedLog = mergeSurveyLogFiles(context,surveyId, header, file1, file2)
        Log.d("MergedLog", "Merged file path: ${mergedLog?.absolutePath}")
        return convertTxtToPdf(context,surveyId, mergedLog)

    }

    fun mergeSurveyLogFiles(
        context: Context,
        surveyId: String,
        header: String,
        file1: File?,
        file2: File?
    ): File? {

        // This check only rejects the case where no file has content. An empty file can still be
        // copied below.
        val filesToMerge = listOfNotNull(file1, file2)
            .filter { it.exists() && it.isFile && it.length() > 0 }

        if (filesToMerge.isEmpty()) return null

        val cacheDir = File(context.cacheDir, "merged_survey_logs")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }


        val outputFile =
            File(cacheDir, "${surveyId}_merged_log.txt")
        val existingFiles = listOfNotNull(
            file1?.takeIf { it.exists() },
            file2?.takeIf { it.exists() }
        )

        // Deleted first because everything after this appends to the file.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        outputFile.appendText("$header\n")
        // A single existing file is copied verbatim after the header.
        if (existingFiles.size == 1) {
            outputFile.appendText(existingFiles.first().readText())
            return outputFile
        }
        // Orders the two files by line count, largest first, not by age. For example, with 5000
        // lines in file1 and 120 in file2, file1 comes first. The sort is stable, so on a tie
        // file1 comes first.
        val sortedFiles = existingFiles.sortedByDescending { file ->
            file.useLines { it.count() }
        }
        sortedFiles.forEach { file ->

            file.useLines { lines ->

                lines.forEach { line ->
                    outputFile.appendText(line + "\n")
                }
            }
        }
        return outputFile
    }
    fun convertTxtToPdf(
        context: Context,
        surveyId: String,
        txtFile: File?
    ): File? {

        return try {
    
            LOG_DIR = if(ZSurveyDelegate.getContext().isUserLoggedIn()){
                "survey_logs_authenticated"
            }else{
                "survey_logs"
            }
        
            val logDir = File(context.filesDir, LOG_DIR)

            // A null txtFile skips this check and the line loop, which gives a blank one-page PDF.
            // A path that doesn't exist gives null.
            if (txtFile != null && !txtFile.exists()) {
                return null
            }

            // Each export overwrites the same per-survey PDF in the log folder.
            val pdfFile = File(logDir, "${surveyId}_log.pdf")

            val pdfDocument = PdfDocument()

            val paint = Paint()

            // The text size is chosen by the device's screen width, not by the page, so the same
            // log can paginate the same way but render larger text on phones.
            if(context.resources.configuration.smallestScreenWidthDp >= 600) {
                paint.textSize =16f
            }else{
                paint.textSize =20f
            }

            // 595 by 842 points is A4 in PDF units.
            val pageWidth = 595
            val pageHeight = 842
            val margin = 40f
            val lineSpacing = 18f

            var pageNumber = 1
            var yPosition = margin

            var pageInfo = PdfDocument.PageInfo.Builder(
                pageWidth,
                pageHeight,
                pageNumber
            ).create()

            var page = pdfDocument.startPage(pageInfo)
            var canvas = page.canvas

            txtFile?.forEachLine { line ->

                if (yPosition + lineSpacing > pageHeight - margin) {

                    pdfDocument.finishPage(page)

                    pageNumber++

                    pageInfo = PdfDocument.PageInfo.Builder(
                        pageWidth,
                        pageHeight,
                        pageNumber
                    ).create()

                    page = pdfDocument.startPage(pageInfo)
                    canvas = page.canvas

                    yPosition = margin
                }

                canvas.drawText(
                    line,
                    margin,
                    yPosition,
                    paint
                )

                yPosition += lineSpacing
            }

            // The last page is always finished, even when no line was drawn on it.
            pdfDocument.finishPage(page)

            try {
                FileOutputStream(pdfFile).use { outputStream ->
                    pdfDocument.writeTo(outputStream)
                }
            } finally {
                // The document is closed even if writing fails. The outer catch then turns the
                // failure into null.
                pdfDocument.close()
            }

            pdfFile

        } catch (e: Exception) {

            e.printStackTrace()
            null
        }
    }

}
