/*
 * Builds styled text for survey screens: underlined, bold and colored strings, a "show N
 * responses" link, and a text view that collapses and expands by tapping a trailing label. Each
 * helper logs any exception and returns null, except getHTMLText, which returns its input, so
 * callers must handle a null result. The resize flow starts in makeTextViewResizable. It saves the
 * full text in the view's tag and waits for the next pre-draw, when layout is known. It then cuts
 * the text and appends the label, and setTextViewByMaxLine attaches a clickable span over that
 * label. A tap restores the tagged text and runs makeTextViewResizable again in the opposite mode.
 */
package com.zoho.survey.util.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.util.custom.CustomClickableSpan;

public class SpannableUtils {

    /**
     * Entities are decoded before the text is wrapped in <u>, so any '<' that decoding produces is
     * parsed by Html.fromHtml as markup.
     */
    public static Spanned getHyperLinkedText(String text) {
        try {
            return Html.fromHtml("<u>" + StringUtils.decodeSpecialChars(text) + "</u>");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }


    public static Spanned getBoldText(String text) {
        try {
            // A null text throws inside the try, and the method then returns null.
            Spannable spannable = new SpannableStringBuilder(text);
            // SPAN_INCLUSIVE_INCLUSIVE also makes bold any text inserted later at either edge of
            // the span.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return (Spanned) spannable;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * Result is the bold, entity-decoded option label, a line break, then the response link or
     * no-response message from getShowResponseText.
     */
    public static Spanned getOtherOptionText(String text, int count) {
        try {
            Spanned otherCountStr = getShowResponseText(count);
            Spanned spannedMsg = getBoldText(StringUtils.decodeSpecialChars(text));
            // TextUtils.concat keeps each piece's spans, so the bold label and the underlined,
            // colored link survive the join.
            return (Spanned) TextUtils.concat(spannedMsg, Html.fromHtml("<br>"), otherCountStr);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    public static Spanned getShowResponseText(int count) {
        try {
            ZSurveyDelegate delegate = ZSurveyDelegate.getInstance();
            String showStr = delegate.getResources().getString(R.string.show);
            String responseStr = delegate.getResources().getString(R.string.response_text);
            String responsesStr = delegate.getResources().getString(R.string.responses_text);
            // For example, count 1 picks the singular resource and count 5 the plural one, giving
            // the show string, a space, the number, a space and the noun.
            String showText = showStr + " " + count + " " + (count == 1 ? responseStr : responsesStr);
            SpannableString spanString = new SpannableString(showText);
            // Underline and color both cover the whole string, so the entire phrase looks like a
            // link.
            spanString.setSpan(new UnderlineSpan(), 0, showText.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(delegate.getResources().getColor(R.color.show_responses)), 0, showText.length(), 0);
            // For zero or negative counts the built span is discarded and the gray no-response
            // message is returned instead, rendered through a font-color tag.
            if (count <= 0) {
                String htmlStr = delegate.getResources().getString(R.string.no_response);
                int colorVal = delegate.getResources().getColor(R.color.edit_text_inactive);
                return Html.fromHtml(getHTMLText(htmlStr, colorVal));
            }
            return spanString;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }


    public static String getHTMLText(String text, int colorVal) {
        try {
            // Masking with 0xffffff drops the alpha byte, so 0xFF336699 becomes "336699" and
            // yields the tag <font color=#336699>.
            String changeColorStr = Integer.toHexString(colorVal & 0xffffff);
            changeColorStr = "<font color=#" + changeColorStr + ">";
            String htmlText = text;
            htmlText = changeColorStr + htmlText + "</font>";
            return htmlText;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        // On failure the text comes back without the font wrapper.
        return text;
    }

    /**
     * Parses markup supplied by the caller, such as the string that getHTMLText produces.
     */
    public static Spanned getColoredSpannedText(String colorStrText) {
        try {
            return Html.fromHtml(colorStrText);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }

    /**
     * The text is kept as it is, without HTML parsing, before the clickable span is
     * added. LinkMovementMethod is what lets the ClickableSpan receive taps.
     */
    public static void setTextViewByMaxLine(final Context context, final TextView tv, String text, final String expandText, final int maxLine, final boolean viewMore) {
        try {
            // The text is set first and read back from the view, so the clickable part is built on
            // exactly what the view holds.
            tv.setText(text);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // BufferType.SPANNABLE keeps the text mutable as a Spannable, so the clickable span
            // stays attached.
            tv.setText(
                    addClickablePartTextViewResizable(context, new SpannableString(tv.getText()), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

    }

    public static void makeTextViewResizable(final Context context, final TextView tv, final int maxLine, final String expandText,
                                             final boolean viewMore) {
        try {
            // The full text is cached only when no tag exists yet. A tap restores the text from
            // this tag, so it must always hold the untruncated original.
            if (tv.getTag() == null) {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            // Line positions are only known after layout, so the truncation waits for the pre-draw
            // pass, when getLayout() and getLineCount() are valid.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    try {
                        ViewTreeObserver obs = tv.getViewTreeObserver();
                        // Removing the listener first makes it run once per call. Otherwise the
                        // setText below would trigger another pre-draw and truncate again on every
                        // frame.
                        obs.removeOnPreDrawListener(this);
                        int lineEndIndex;
                        String text;
                        // With maxLine 0 the text is cut at the end of the first line. If that
                        // line ends at index 40 and the label is "View More" (9 chars), it keeps
                        // chars 0..31 (40-9+1=32) and appends " View More".
                        if (maxLine == 0) {
                            lineEndIndex = tv.getLayout().getLineEnd(0);
                            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                            setTextViewByMaxLine(context, tv, text, expandText, maxLine, viewMore);
                        } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                            lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                            setTextViewByMaxLine(context, tv, text, expandText, maxLine, viewMore);
                        } else {
                            lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                            setTextViewByMaxLine(context, tv, text, expandText, lineEndIndex, viewMore);
                        }
                    } catch (Exception e1) {
                        LoggerUtil.logException(e1);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }


    /**
     * Copies the text with its spans, then makes the first occurrence of the label clickable. If
     * the label does not occur, the text is returned without any clickable part.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Context context, final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        try {
            String str = strSpanned.toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
            if (str.contains(spanableText)) {
                CustomClickableSpan clickableSpan = new CustomClickableSpan(context, true, Color.BLACK) {
                    @Override
                    public void onClick(View widget) {
                        try {
                            // Setting the view's own layout params requests a new layout, so the
                            // restored text is measured again.
                            tv.setLayoutParams(tv.getLayoutParams());
                            // Restores the full original text from the tag, so the next pre-draw
                            // measures the whole content.
                            tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                            tv.invalidate();
                            // viewMore true means the view is collapsed now. A tap expands it with
                            // -1 and "View Less"; otherwise it collapses back to 4 lines with
                            // "View More".
                            if (viewMore) {
                                makeTextViewResizable(context, tv, -1, "View Less", false);
                            } else {
                                makeTextViewResizable(context, tv, 4, "View More", true);
                            }

                        } catch (Exception e) {
                            LoggerUtil.logException(e);
                        }
                    }
                };
                ssb.setSpan(clickableSpan, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);
            }
            return ssb;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return null;
    }
}
