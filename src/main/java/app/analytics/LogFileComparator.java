/*
 * Compares two log files by reading each one to the end and counting its lines, and puts the file
 * with more lines first. Each comparison reads both files again, and any read failure propagates
 * out of the sort.
 */
package app.analytics;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Comparator;

import kotlin.sequences.SequencesKt;

import kotlin.text.Charsets;

import kotlin.comparisons.ComparisonsKt;

// Orders log files by line count, longest first.
public final class LogFileComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // A read failure, such as a missing file, escapes as the original exception through
        // sneakyThrow, because compare cannot declare checked exceptions.
        try {
            BufferedReader secondReader = new BufferedReader(new InputStreamReader(new FileInputStream((File) second), Charsets.UTF_8), 8192);
            Integer secondCount;
            Throwable secondError = null;
            try {
                secondCount = SequencesKt.count(TextStreamsKt.lineSequence(secondReader));
            } catch (Throwable t) {
                secondError = t;
                throw t;
            } finally {
                // closeFinally closes the reader. If counting threw, a failure on close is
                // attached as suppressed, so the first error is not hidden.
                CloseableKt.closeFinally(secondReader, secondError);
            }

            BufferedReader firstReader = new BufferedReader(new InputStreamReader(new FileInputStream((File) first), Charsets.UTF_8), 8192);
            Integer firstCount;
            Throwable firstError = null;
            try {
                firstCount = SequencesKt.count(TextStreamsKt.lineSequence(firstReader));
            } catch (Throwable t) {
                firstError = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(firstReader, firstError);
            }

            // The arguments are swapped so that larger counts sort first. With 5000 lines in first
            // and 120 in second, compareValues(120, 5000) is negative, so first comes before
            // second.
            return ComparisonsKt.compareValues(secondCount, firstCount);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
