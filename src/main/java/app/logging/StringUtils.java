/*
 * String helpers. They provide validation patterns for email addresses and phone numbers, count
 * shortening through string resources, case-insensitive match highlighting, blank checks, and an
 * HTML-entity unescaper that collapses whitespace first. HtmlHelper and FontLoader call isBlank
 * and unescapeHtml from here.
 */
package app.logging;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import com.zoho.survey.ZSurveyDelegate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import res.StringIds;

public abstract class StringUtils {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^([A-Za-z0-9-._%-+]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,12}(,?\\s?))+$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Has the same body as PHONE_PATTERN but no end anchor and no extension group.
     */
    public static final Pattern PHONE_PATTERN_LOOSE = Pattern.compile(
            "^(\\+?(\\+( ))?(\\d{1,3}(\\s?\\-?\\s?))?(\\()?(\\[)?\\d{1,4}(\\))?()\\]?(\\s?\\-?\\.?\\s?)?\\d{1,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4})+",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Ends in an optional extension after "#", "x", "ext", "ext." or "extension", for example "555
     * 123 4567 ext. 89". The trailing $ requires the whole input to fit the pattern.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile(
            "^(\\+?(\\+( ))?(\\d{1,3}(\\s?\\-?\\s?))?(\\()?(\\[)?\\d{1,4}(\\))?()\\]?(\\s?\\-?\\.?\\s?)?\\d{1,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(?:\\s*(?:#|x\\.?|ext\\.?|extension|ext|ext\\:?|x|ext\\#?\\:?)\\s*(\\d+))?)+$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Trims the value, then checks its length in characters. Exactly "1000" becomes the
     * countThousand string. Any other value of four or more characters, such as "1500" or "abcd",
     * becomes countAboveThousand. Shorter values are returned trimmed. A null value throws and is
     * returned as null.
     */
    public static String localizeValue(String value) {
        try {
            value = value.trim();
            ZSurveyDelegate appContext = ZSurveyDelegate.getInstance();

            if (value.length() >= 4) {
                if (value.equals("1000")) {
                    value = appContext.getResources().getString(StringIds.countThousand);
                } else {
                    value = appContext.getResources().getString(StringIds.countAboveThousand);
                }
            }

            return value;
        } catch (Exception e) {
            LogUtils.logException(e);
            return value;
        }
    }

    /**
     * The keyword is compiled as a regular expression, so "a.c" also highlights "abc". An invalid
     * pattern is caught by the inner try and leaves the text unhighlighted. Null text fails when
     * the builder is created and gives null.
     */
    public static CharSequence highlightMatches(String text, String keyword) {
        try {
            SpannableStringBuilder highlightedText = new SpannableStringBuilder(text);

            try {
                Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(text);

                while (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();

                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);
                    // Each match gets its own yellow background span over the matched range.
                    highlightedText.setSpan(backgroundColorSpan, startIndex, endIndex, 0);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            return highlightedText;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * True for null, empty and whitespace-only strings; for example, " \t" is blank.
     */
    public static boolean isBlank(String str) {
        try {
            return str == null || str.trim().isEmpty();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * The replacements run in a fixed order. Because "&amp;" is decoded before "&lt;", a doubly
     * escaped "&amp;lt;" ends up as "<". A null input is returned unchanged.
     */
    public static String unescapeHtml(String text) {
        if (text != null) {
            try {
                // Runs before "<br>" becomes "\n", so the newlines produced below are not
                // collapsed into spaces.
                text = collapseWhitespace(text);
                text = text.replace("&quot;", "\"");
                text = text.replace("&apos;", "'");
                // This must come before "&lt;" is replaced, or the escaped tag would end up as a
                // literal "<br>" instead of a line break.
                text = text.replace("&lt;br&gt;", "<br>");
                text = text.replace("<br>", "\n");
                text = text.replace("&amp;", "&");
                text = text.replace("&lt;", "<");
                text = text.replace("&gt;", ">");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return text;
    }

    /**
     * Only runs of two or more whitespace characters become one space, while a single tab or
     * newline is kept. The result is then trimmed, so "a  \n b\tc " becomes "a b\tc".
     */
    public static String collapseWhitespace(String text) {
        try {
            String singleSpace = text.replaceAll("\\s{2,}", " ");
            singleSpace = singleSpace.trim();
            return singleSpace;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return text;
    }

    /**
     * Formats the int as text and passes it to localizeValue, which counts characters. So 999
     * stays "999", 1000 becomes countThousand, -42 stays "-42", and -1000 has five characters and
     * becomes countAboveThousand.
     */
    public static String localizeNumber(int value) {
        String strValue = localizeValue(value + "");
        return strValue;
    }
}
