/*
 * Removes stored survey logs in three ways. It can empty the merged copies kept in the cache
 * directory, delete the whole signed-in log directory, or delete one survey's two text logs and
 * PDF from the signed-out directory together with that survey's entry in the survey_log_meta
 * preferences.
 */
package app.analytics;

import android.content.Context;

import java.io.File;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import kotlin.io.FilesKt;

public final class LogCleaner {
    public static final LogCleaner INSTANCE = new LogCleaner();

    public static final void clearMergedLogs(Context context) {
        File mergedDir = new File(context.getCacheDir(), "merged_survey_logs");
        if (mergedDir.exists()) {
            // listFiles returns null on an I/O error. Only the entries directly inside the
            // directory are deleted, and the directory itself is kept.
            File[] files = mergedDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

        }
    }

    public static final void clearAuthenticatedLogs(Context context) {
        File authLogDir = new File(context.getFilesDir(), "survey_logs_authenticated");
        if (authLogDir.exists()) {
            FilesKt.deleteRecursively(authLogDir);
        }

    }

    public static final void deleteSurveyLogs(Context context, String surveyId) {
        File logDir = new File(context.getFilesDir(), "survey_logs");
        if (logDir.exists()) {
            boolean deleted = false;
            Iterator iterator = CollectionsKt.listOf(new File[]{new File(logDir, surveyId + "_log_1.txt"), new File(logDir, surveyId + "_log_2.txt"), new File(logDir, surveyId + "_log.pdf")}).iterator();

            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                if (file.exists() && file.delete()) {
                    deleted = true;
                }
            }

            // The preference entry is removed only if at least one of the three files existed and
            // was deleted; if none was, the entry stays.
            if (deleted) {
                context.getSharedPreferences("survey_log_meta", Context.MODE_PRIVATE).edit().remove(surveyId).apply();
            }
        }

    }
}
