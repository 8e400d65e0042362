/*
 * Turns HTML strings into styled Spanned text using Android's Html parser. The underlined variant
 * first passes its text through StringUtils.unescapeHtml, which decodes entities and collapses
 * whitespace, then wraps it in <u> tags. Both return null on failure.
 */
package app.logging;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlHelper {

    public static Spanned toSpanned(String htmlString) {
        try {
            return Html.fromHtml(htmlString);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static Spanned toUnderlinedSpanned(String textToUnderline) {
        try {
            String underlinedHtml = "<u>" + StringUtils.unescapeHtml(textToUnderline) + "</u>";
            return toSpanned(underlinedHtml);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
