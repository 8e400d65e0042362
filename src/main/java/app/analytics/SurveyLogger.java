/*
 * Records survey activity as timestamped lines in per-survey text logs and exports them as a PDF.
 * appendLog picks the signed-in or signed-out directory, chooses one of two rotating files with
 * selectLogFile, writes a date marker when the day changes, and appends a localized message.
 * exportMergedLog builds a device and account header, joins both files into a cache copy with
 * mergeLogFiles, and passes it to exportPdf, which draws every line through LogLineWriter and
 * drawLineOnPage. Every entry point rewrites the static logDirName from the sign-in state before
 * using it.
 */
package app.analytics;

import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import account.AccountHelper;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import res.StringIds;

import app.survey.network.StringResources;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import com.zoho.survey.ZSurveyDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.sequences.SequencesKt;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class SurveyLogger {
    public static final SurveyLogger INSTANCE = new SurveyLogger();
    /**
     * This field is shared by all methods and overwritten by each appendLog, exportPdf and
     * exportMergedLog call. It starts as the signed-out directory name.
     */
    public static String logDirName = "survey_logs";

    /**
     * LogLineWriter calls this method for each line, and it simply forwards to drawLineOnPage.
     */
    public static Unit writeLine(FloatRef yPosition, float lineHeight, int pageHeight, float bottomMargin, PdfDocument pdfDocument, ObjectRef page, IntRef pageNumber, ObjectRef pageInfo, int pageWidth, ObjectRef canvas, float leftMargin, Paint paint, String line) {
        return drawLineOnPage(yPosition, lineHeight, pageHeight, bottomMargin, pdfDocument, page, pageNumber, pageInfo, pageWidth, canvas, leftMargin, paint, line);
    }

    // Starts a new page when the next line would run past the bottom margin.
    public static final Unit drawLineOnPage(FloatRef yPosition, float lineHeight, int pageHeight, float bottomMargin, PdfDocument pdfDocument, ObjectRef page, IntRef pageNumber, ObjectRef pageInfo, int pageWidth, ObjectRef canvas, float leftMargin, Paint paint, String line) {
        // exportPdf uses a page height of 842, a bottom margin of 40 and a line height of 18, so a
        // page breaks once y + 18 exceeds 802. Starting at 40, lines sit at 40, 58, and so on up
        // to 778, so each page holds 42 lines and the 43rd line starts the next page.
        if (yPosition.element + lineHeight > pageHeight - bottomMargin) {
            pdfDocument.finishPage((PdfDocument.Page) page.element);
            pageNumber.element++;
            PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber.element).create();
            pageInfo.element = info;
            PdfDocument.Page newPage = pdfDocument.startPage(info);
            page.element = newPage;
            canvas.element = newPage.getCanvas();
            // Each new page restarts at the bottom-margin value, which matches the first page's
            // starting y of 40 in exportPdf.
            yPosition.element = bottomMargin;
        }

        ((Canvas) canvas.element).drawText(line, leftMargin, yPosition.element, paint);
        // y is the text baseline passed to drawText, so advancing it after drawing leaves it at
        // the position of the next line.
        yPosition.element += lineHeight;
        return Unit.INSTANCE;
    }

    // Bit 8 of the mask means that count was left out and defaults to 1.
    public static void appendLogWithDefaults(SurveyLogger logger, Context context, String surveyId, String logType, int count, int mask, Object marker) {
        // With mask 8 and count 7, the log is appended with count 1; with mask 0, it keeps 7. The
        // marker argument is never read.
        logger.appendLog(context, surveyId, logType, (mask & 8) != 0 ? 1 : count);
    }

    /**
     * Builds the block placed at the top of a merged log. It contains the survey id, the app
     * version (empty when versionName is null), the OS release, device model, today's date,
     * manufacturer and sign-in state, each aligned by formatField. When the user is signed in, it
     * also adds the value stored under the zuid key of the account bundle.
     */
    public final String buildHeader(Context context, String surveyId) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersionName = pInfo.versionName;
            String userInfo = "";
            if (appVersionName == null) {
                appVersionName = "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String.valueOf(pInfo.getLongVersionCode());
            }

            String logDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
            if (AccountHelper.isSignedIn(ZSurveyDelegate.getContext())) {
                BaseBundle userBundle = AccountHelper.getUserBundle(ZSurveyDelegate.getContext());
                userInfo = StringsKt.trimIndent("\n            " + this.formatField("User ID", userBundle != null ? userBundle.getString("zuid") : null) + "  \n           \n            ");
            }

            return StringsKt.trimIndent("\n===== SURVEY LOG START =====\n\n" + this.formatField("Survey ID", surveyId) + "\n" + this.formatField("App Version", appVersionName) + "\n" + this.formatField("Android", Build.VERSION.RELEASE) + "\n" + this.formatField("Device", Build.MODEL) + "\n" + this.formatField("Log Started At", logDate) + "\n" + this.formatField("Manufacturer", Build.MANUFACTURER) + "\n" + this.formatField("Is User Signed In", AccountHelper.isSignedIn(ZSurveyDelegate.getContext())) + "\n" + userInfo + "\n============================\n");
        } catch (Throwable t) {
            // getPackageInfo can throw a checked NameNotFoundException, which is rethrown
            // unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Draws logFile, one text line per PDF line, into <surveyId>_log.pdf in the current log
     * directory and returns that file. It returns null if logFile is given but missing, or if any
     * step fails. A null logFile still produces a PDF with one blank page.
     */
    public final File exportPdf(Context context, String surveyId, File logFile) {
        PdfDocument pdfDocument = null;
        ObjectRef page = new ObjectRef();
        try {
            // Writes the shared static logDirName from the sign-in state, as exportMergedLog does.
            logDirName = AccountHelper.isSignedIn(ZSurveyDelegate.getContext()) ? "survey_logs_authenticated" : "survey_logs";
            File logDir = new File(context.getFilesDir(), logDirName);
            if (logFile != null && !logFile.exists()) {
                return null;
            } else {
                File pdfFile = new File(logDir, surveyId + "_log.pdf");
                pdfDocument = new PdfDocument();
                Paint paint = new Paint();
                // Screens whose smallest width is at least 600dp get text size 16; all other
                // screens get 20.
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    paint.setTextSize(16.0F);
                } else {
                    paint.setTextSize(20.0F);
                }

                IntRef pageNumber = new IntRef();
                pageNumber.element = 1;
                FloatRef yPosition = new FloatRef();
                yPosition.element = 40.0F;
                final float lineHeight = 18.0F;
                // 595 by 842 points is A4 portrait size. drawLineOnPage compares against the
                // height to decide when to start a new page.
                final int pageWidth = 595;
                final int pageHeight = 842;
                ObjectRef pageInfo = new ObjectRef();
                pageInfo.element = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber.element).create();
                page.element = pdfDocument.startPage((PdfDocument.PageInfo) pageInfo.element);
                ObjectRef canvas = new ObjectRef();
                canvas.element = ((PdfDocument.Page) page.element).getCanvas();
                final float leftMargin = 40.0F;
                final float bottomMargin = 40.0F;
                if (logFile != null) {
                    // The Ref holders let LogLineWriter swap in new pages while forEachLine runs.
                    // After it returns, page.element holds the most recently started page.
                    FilesKt.forEachLine(logFile, Charsets.UTF_8, new LogLineWriter(yPosition, lineHeight, pageHeight, bottomMargin, pdfDocument, page, pageNumber, pageInfo, pageWidth, canvas, leftMargin, paint));
                }

                // The open page must be finished before writeTo and close are called.
                pdfDocument.finishPage((PdfDocument.Page) page.element);
                FileOutputStream stream = new FileOutputStream(pdfFile);
                Throwable error = null;

                try {
                    pdfDocument.writeTo(stream);
                } catch (Throwable t) {
                    error = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(stream, error);
                }

                pdfDocument.close();
                return pdfFile;
            }
        } catch (Exception e) {
            // Failures are printed rather than thrown, so callers only see a null return.
            e.printStackTrace();
            if (pdfDocument != null) {
                try {
                    // close() throws while a page is open, as when reading the log failed.
                    pdfDocument.finishPage((PdfDocument.Page) page.element);
                } catch (RuntimeException ignored) {
                }
                pdfDocument.close();
            }
            return null;
        }
    }

    /**
     * A missing file and an empty file both count as 0 lines. A trailing newline adds no extra
     * line, so three lines that end in a newline count as 3.
     */
    public final int countLines(File file) throws FileNotFoundException {
        if (!file.exists()) {
            return 0;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8), 8192);
        int lineCount;
        Throwable error = null;
        try {
            lineCount = SequencesKt.count(TextStreamsKt.lineSequence(reader));
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(reader, error);
        }
        return lineCount;
    }

    /**
     * Maps a log type to a localized string from StringResources. Only response_uploaded uses
     * count: every case-sensitive occurrence of the text count in its template is replaced by the
     * number.
     */
    public final String getLogMessage(Context context, String logType, int count) {
        String message;
        switch (logType) {
            case "survey_initiated":
                message = StringResources.getStringResource(StringIds.logSurveyInitiated);
                break;
            case "exit_with_submit":
                message = StringResources.getStringResource(StringIds.logExitWithSubmit);
                break;
            case "exit_without_submit":
                message = StringResources.getStringResource(StringIds.logExitWithoutSubmit);
                break;
            case "response_viewed":
                message = StringResources.getStringResource(StringIds.logResponseViewed);
                break;
            case "response_edited":
                message = StringResources.getStringResource(StringIds.logResponseEdited);
                break;
            case "response_deleted":
                message = StringResources.getStringResource(StringIds.logResponseDeleted);
                break;
            case "survey_submitted":
                message = StringResources.getStringResource(StringIds.logSurveySubmitted);
                break;
            case "response_uploaded":
                message = StringsKt.replace(StringResources.getStringResource(StringIds.logResponseUploaded), "count", String.valueOf(count), false);
                break;
            case "response_upload_failed":
                message = StringResources.getStringResource(StringIds.logResponseUploadFailed);
                break;
            case "exit_kiosk":
                message = StringResources.getStringResource(StringIds.logExitKiosk);
                break;
            case "response_trashed":
                message = StringResources.getStringResource(StringIds.logResponseTrashed);
                break;
            case "response_restored":
                message = StringResources.getStringResource(StringIds.logResponseRestored);
                break;
            case "log_file_deleted":
                message = StringResources.getStringResource(StringIds.logFileDeleted);
                break;
            default:
                message = StringResources.getStringResource(StringIds.logResponseDeleted);
        }

        return message;
    }

    /**
     * Returns null, without building a PDF, when neither rotating file exists. Otherwise it
     * returns exportPdf's result, which is a blank one-page PDF when the files exist but are both
     * empty, because mergeLogFiles then returns null.
     */
    public static File exportMergedLog(Context context, String surveyId) {
        logDirName = AccountHelper.isSignedIn(ZSurveyDelegate.getContext()) ? "survey_logs_authenticated" : "survey_logs";
        File logDir = new File(context.getFilesDir(), logDirName);
        File log1 = new File(logDir, surveyId + "_log_1.txt");
        File log2 = new File(logDir, surveyId + "_log_2.txt");
        String header = INSTANCE.buildHeader(context, surveyId);
        if (!log1.exists() && !log2.exists()) {
            return null;
        } else {
            File mergedFile = INSTANCE.mergeLogFiles(context, surveyId, header, log1, log2);
            Log.d("MergedLog", "Merged file path: " + (mergedFile != null ? mergedFile.getAbsolutePath() : null));
            return INSTANCE.exportPdf(context, surveyId, mergedFile);
        }
    }

    // Each log file holds up to 5000 lines; when both are full, the older one is cleared and reused.
    public final File selectLogFile(Context context, File logDir, String surveyId) throws FileNotFoundException {
        // Example: if file 1 has 5000 lines and file 2 has 300, file 2 is chosen. If both have
        // 5000 and file 1 was modified more recently, file 2 is chosen and deleted. If the
        // modification times are equal, file 1 is chosen.
        File log1 = new File(logDir, surveyId + "_log_1.txt");
        File log2 = new File(logDir, surveyId + "_log_2.txt");
        int count1 = this.countLines(log1);
        int count2 = this.countLines(log2);
        File selected = log1;
        if (log1.exists() && count1 >= 5000) {
            if (log2.exists() && count2 >= 5000) {
                if (log1.lastModified() > log2.lastModified()) {
                    selected = log2;
                }
                // Deleting the file rather than truncating it means the next append creates a new
                // file, which needsDateHeader sees as missing, so it gets today's marker.
                selected.delete();
            } else {
                selected = log2;
            }
        }
        return selected;
    }

    // count defaults to 1, as in appendLogWithDefaults.
    public static void appendLog(Context context, String surveyId, String logType) {
        appendLog(context, surveyId, logType, 1);
    }

    /**
     * Every failure, including I/O errors, is printed and swallowed, so logging never interrupts
     * the caller.
     */
    public static void appendLog(Context context, String surveyId, String logType, int count) {
        try {
            logDirName = AccountHelper.isSignedIn(ZSurveyDelegate.getContext()) ? "survey_logs_authenticated" : "survey_logs";
            File logDir = new File(context.getFilesDir(), logDirName);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            File logFile = INSTANCE.selectLogFile(context, logDir, surveyId);
            String todayDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
            // The marker is written when the file is new or its latest marker names another day.
            // Its two leading newlines add two blank lines, so a marker counts as three lines
            // toward the 5000 limit.
            if (INSTANCE.needsDateHeader(logFile, todayDate)) {
                FilesKt.appendText(logFile, "\n\n===== " + todayDate + " =====\n", Charsets.UTF_8);
            }

            String message = INSTANCE.getLogMessage(context, logType, count);
            String timeString = (new SimpleDateFormat("HH:mm:ss", Locale.getDefault())).format(new Date());
            // Each entry is a single line of the form HH:mm:ss | message.
            FilesKt.appendText(logFile, timeString + " | " + message + "\n", Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads the label to 20 characters, left-aligned, so the values line up. For example, Device is
     * followed by 14 spaces and then " : " and the value. A null value is printed as null.
     */
    public final String formatField(String label, Object value) {
        return String.format("%-20s : %s", Arrays.copyOf(new Object[]{label, value}, 2));
    }

    /**
     * Returns null when neither file exists with content. If exactly one file exists, it is copied
     * whole after the header. If both exist, they are written line by line, with the longer one
     * first as ordered by LogFileComparator.
     */
    public final File mergeLogFiles(Context context, String surveyId, String header, File log1, File log2) {
        try {
            Iterable candidates = ArraysKt.filterNotNull(new File[]{log1, log2});
            ArrayList nonEmptyFiles = new ArrayList<>();

            for (Object candidate : candidates) {
                File file = (File) candidate;
                if (file.exists() && file.isFile() && file.length() > 0L) {
                    nonEmptyFiles.add(candidate);
                }
            }

            if (nonEmptyFiles.isEmpty()) {
                return null;
            }

            File mergedDir = new File(context.getCacheDir(), "merged_survey_logs");
            if (!mergedDir.exists()) {
                mergedDir.mkdirs();
            }

            File mergedFile = new File(mergedDir, surveyId + "_merged_log.txt");
            // Unlike nonEmptyFiles, this list keeps existing empty files. So an empty file 2 next
            // to a non-empty file 1 still takes the two-file path below.
            List existingFiles = ArraysKt.filterNotNull(new File[]{log1 == null || !log1.exists() ? null : log1, log2 == null || !log2.exists() ? null : log2});
            if (mergedFile.exists()) {
                // The old copy is deleted first because every write below appends; otherwise a
                // previous export's text would come before the new header.
                mergedFile.delete();
            }

            FilesKt.appendText(mergedFile, header + "\n", Charsets.UTF_8);
            if (existingFiles.size() == 1) {
                FilesKt.appendText(mergedFile, FilesKt.readText((File) CollectionsKt.first(existingFiles), Charsets.UTF_8), Charsets.UTF_8);
                return mergedFile;
            }

            for (File file : (List<File>) CollectionsKt.sortedWith(existingFiles, new LogFileComparator())) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8), 8192);
                Throwable error = null;
                try {
                    Iterator iterator = TextStreamsKt.lineSequence(reader).iterator();
                    while (iterator.hasNext()) {
                        // Each line gets a newline added back, and appendText opens and closes the
                        // merged file once per line.
                        FilesKt.appendText(mergedFile, (String) iterator.next() + "\n", Charsets.UTF_8);
                    }
                } catch (Throwable t) {
                    error = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(reader, error);
                }
            }
            return mergedFile;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the whole file and scans it backwards, stopping at the first line that starts and ends
     * with =====, which is the latest marker. The result is whether that marker lacks today's
     * date. A missing file, or a file with no marker, always needs a header.
     */
    public final boolean needsDateHeader(File logFile, String todayDate) throws FileNotFoundException {
        if (!logFile.exists()) {
            return true;
        }

        for (String nextLine : (List<String>) CollectionsKt.asReversed(FilesKt.readLines(logFile, Charsets.UTF_8))) {
            if (StringsKt.startsWith(nextLine, "=====", false) && StringsKt.endsWith(nextLine, "=====", false)) {
                return !StringsKt.contains(nextLine, todayDate, false);
            }
        }

        return true;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
