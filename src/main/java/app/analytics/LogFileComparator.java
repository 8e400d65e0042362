package app.analytics;

import io.CloseableUtils;
import io.LineReaders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Comparator;

import sequences.LineCounter;

import text.TextCharsets;

import comparisons.ComparisonUtils;

// Orders log files by line count, longest first.
public final class LogFileComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Both files are read in full on every comparison; a missing or unreadable file throws out
        // of the sort unchecked.
        try {
            BufferedReader secondReader = new BufferedReader(new InputStreamReader(new FileInputStream((File) second), TextCharsets.UTF_8), 8192);
            Integer secondCount;
            Throwable secondError = null;
            try {
                secondCount = LineCounter.count(LineReaders.lines(secondReader));
            } catch (Throwable t) {
                secondError = t;
                throw t;
            } finally {
                CloseableUtils.closeFinally(secondReader, secondError);
            }

            BufferedReader firstReader = new BufferedReader(new InputStreamReader(new FileInputStream((File) first), TextCharsets.UTF_8), 8192);
            Integer firstCount;
            Throwable firstError = null;
            try {
                firstCount = LineCounter.count(LineReaders.lines(firstReader));
            } catch (Throwable t) {
                firstError = t;
                throw t;
            } finally {
                CloseableUtils.closeFinally(firstReader, firstError);
            }

            // Second's count is compared against first's, so the order is descending: first with
            // 10 lines and second with 30 gives a positive result, putting second ahead.
            return ComparisonUtils.compareValues(secondCount, firstCount);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
