/*
 * Writes messages to Android's log under one tag, prefixing each with a bracketed list of extra
 * info and formatting arguments with US locale rules. The lowest enabled level is computed once in
 * the constructor, so debug output follows the tag's loggable setting at construction time and
 * ignores later changes.
 */
package logging;

import log.TagLogger;

import android.util.Log;

import java.util.Locale;

public class TaggedLogger {

    public final TagLogger logger;

    public final String messagePrefix;

    public final String tag;

    public final int logLevel;

    public TaggedLogger(String tag, String... additionalInfo) {
        String prefix;
        int size = additionalInfo.length;
        if (size == 0) {
            prefix = "";
        } else {
            // Builds e.g. "[net,retry] " from ("net","retry"); the length check skips the comma
            // before the first item, and an empty first item also suppresses the next comma,
            // giving "[x] " for ("","x").
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (int index = 0; index < size; index++) {
                String info = additionalInfo[index];
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(info);
            }
            builder.append("] ");
            prefix = builder.toString();
        }
        messagePrefix = prefix;
        this.tag = tag;
        this.logger = new TagLogger(this.tag);

        // Lowest level enabled for this tag; ends at ASSERT + 1 when none is enabled.
        int logLevel = Log.VERBOSE;
        while (logLevel <= Log.ASSERT && !Log.isLoggable(this.tag, logLevel)) {
            logLevel++;
        }
        this.logLevel = logLevel;
    }

    public void logDebug(String format, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, formatMessage(format, args));
        }
    }

    /**
     * Unlike logDebug, errors are written without checking the cached level.
     */
    public void logError(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    public String formatMessage(String format, Object... args) {
        String formattedMessage;
        // Without arguments the format is used as is, so a literal % is not read as a format
        // specifier.
        if (args != null && args.length > 0) {
            formattedMessage = String.format(Locale.US, format, args);
        } else {
            formattedMessage = format;
        }
        return messagePrefix.concat(formattedMessage);
    }

    public boolean isLoggable(int level) {
        // Returns false for every level when the constructor found none enabled.
        return logLevel <= level;
    }
}
