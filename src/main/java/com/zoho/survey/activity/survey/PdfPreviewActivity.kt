/*
 * Shows a PDF, whose path comes in the "pdf_path" extra, in a Compose viewer under a toolbar
 * titled with the survey name. The download menu action does not save that previewed file. It
 * finds the survey's log PDF by survey id in internal storage, copies it into the app's external
 * documents folder, and then copies that into the public Downloads folder. Before Android Q the
 * copy is written there directly; from Q on it goes through MediaStore.
 */
package com.zoho.survey.activity.survey

import account.AccountHelper
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import com.zoho.survey.activity.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.customview.view.CustomTextView
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds
import ui.PdfViewerScreen
import app.analytics.ViewInsets
import app.survey.network.StringResources
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class PdfPreviewActivity : BaseActivity() {

    /**
     * Comes from the "survey_id" extra and is empty when that extra is missing; the download
     * action uses it to find the log file.
     */
    private var surveyId: String = ""
    private var surveyName: String = ""

    /**
     * Copies the survey's log PDF from internal storage into the app's external
     * documents folder. Returns null when the log or the folder is unavailable.
     */
    fun exportLogPdf(context: Context, surveyId: String): File? {
        // The folder depends on sign-in state, checked with the app-wide context rather than the
        // passed one. For example, a signed-in user with id "42" reads
        // filesDir/survey_logs_authenticated/42_log.pdf.
        val folder = if (AccountHelper.isSignedIn(ZSurveyDelegate.getContext())) "survey_logs_authenticated" else "survey_logs"
        val srcFile = File(context.filesDir, "$folder/${surveyId}_log.pdf")
        if (!srcFile.exists()) {
            return null
        }

        // getExternalFilesDir returns null when shared storage is unavailable, which ends the
        // export.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: return null

        if (!dir.exists()) dir.mkdirs()

        val destFile = File(dir, "${surveyId}_log.pdf")
        // Overwrite is on, so a repeated download replaces the earlier copy instead of failing.
        srcFile.copyTo(destFile, true)
        return destFile
    }

    /**
     * The file keeps its own name in Downloads. A confirmation toast shows only after a copy is
     * made; on Q and later, if the MediaStore insert returns null, nothing is written and no
     * message is shown.
     */
    fun saveToDownloads(context: Context, sourceFile: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before scoped storage the file is written straight into the public Downloads folder
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // FileOutputStream truncates any existing file with this name, so an earlier download
            // is overwritten.
            val destFile = File(downloadsDir, sourceFile.name)

            FileInputStream(sourceFile).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            Toast.makeText(context, StringResources.getStringResource(StringIds.downloadSaved), Toast.LENGTH_SHORT).show()
            return
        }

        // These keys are the MediaStore display name, MIME type and relative path columns; the
        // relative path places the entry under Downloads.
        val values = ContentValues()
        values.put("_display_name", sourceFile.name)
        values.put("mime_type", "application/pdf")
        values.put("relative_path", Environment.DIRECTORY_DOWNLOADS)

        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            resolver.openOutputStream(uri)?.use { output ->
                FileInputStream(sourceFile).use { input ->
                    input.copyTo(output)
                }
            }

            Toast.makeText(context, StringResources.getStringResource(StringIds.downloadSaved), Toast.LENGTH_SHORT).show()
        }
    }

    fun setToolbarTitle(title: String) {
        findViewById<CustomTextView>(ViewIds.titleView).setText(title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge runs before super.onCreate, so the insets are applied by hand below: top
        // padding on the app bar, and a top margin on the Compose view that matches it.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityPdfPreview)
        surveyId = intent.getStringExtra("survey_id") ?: ""
        surveyName = intent.getStringExtra("survey_name") ?: ""
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        setToolbarTitle(surveyName)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val appBarLayout = findViewById<AppBarLayout>(ViewIds.appBarLayout)
        ViewInsets.addTopPadding(appBarLayout)
        val composeView = findViewById<ComposeView>(ViewIds.composeView)
        ViewInsets.matchTopMarginTo(composeView, appBarLayout)
        appBarLayout.elevation = 0.0f
        // With no "pdf_path" extra the screen keeps its toolbar but gets no viewer content.
        val pdfPath = intent.getStringExtra("pdf_path") ?: return
        findViewById<ComposeView>(ViewIds.composeView).setContent {
            PdfViewerScreen(File(pdfPath))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.pdfPreview, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the download item as handled; other items go to the base class.
        return if (item.itemId == ViewIds.actionDownload) {
            val file = exportLogPdf(this, surveyId)
            if (file != null) {
                saveToDownloads(this, file)
            } else {
                Toast.makeText(this, StringResources.getStringResource(StringIds.logFileNotFound), Toast.LENGTH_SHORT).show()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        goToPreviousActivity()
        return true
    }

    companion object
}
