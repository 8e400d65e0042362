/*
 * Text helpers for the survey app. They decode HTML entities, render simplified HTML into views,
 * test for blank strings and validate emails, phone numbers, names, file names, parameter names
 * and URLs. They also cap counts at a thousand, highlight search matches and build question labels
 * from survey JSON. Most methods log any exception and return a fallback ("" , false or the input)
 * instead of throwing. removeExtraSpaces feeds decodeSpecialChars, the setRichTextMsg overloads
 * and isValidEmailArray. decodeSpecialChars is also used by getNameFromJSONArray and by the span
 * helpers.
 */
package com.zoho.survey.util.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.customview.view.CustomEditText;
import com.zoho.survey.customview.view.CustomTextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
    /**
     * Matches a whole string of one or more addresses, each optionally followed by a comma and
     * then one whitespace character. The last dot part must be 2 to 12 letters.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^([A-Za-z0-9-._%-+]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,12}(,?\\s?))+$", Pattern.CASE_INSENSITIVE);

    /**
     * Anchored at both ends. It accepts an optional leading plus, an optional 1-3 digit country
     * code and an optional bracketed group, then digit groups separated by optional spaces,
     * hyphens or dots. An optional extension marker such as "#", "x" or "ext" may follow, with
     * digits after it.
     */
    public static final Pattern VALID_PHONE_NUMBER_REGEX =
            Pattern.compile("^(\\+?(\\+( ))?(\\d{1,3}(\\s?\\-?\\s?))?(\\()?(\\[)?\\d{1,4}(\\))?()\\]?(\\s?\\-?\\.?\\s?)?\\d{1,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(?:\\s*(?:#|x\\.?|ext\\.?|extension|ext|ext\\:?|x|ext\\#?\\:?)\\s*(\\d+))?)+$", Pattern.CASE_INSENSITIVE);


    /**
     * Same number pattern with no extension part and no end anchor, so find() returns only the
     * leading number and stops at the last digit before any extension text.
     */
    public static final Pattern VALID_PHONE_NUMBER_WITHOUT_EXT_REGEX =
            Pattern.compile("^(\\+?(\\+( ))?(\\d{1,3}(\\s?\\-?\\s?))?(\\()?(\\[)?\\d{1,4}(\\))?()\\]?(\\s?\\-?\\.?\\s?)?\\d{1,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4}(\\s?\\-?\\.?\\s?)?\\d{2,4})+", Pattern.CASE_INSENSITIVE);

    /**
     * Resolves the resource through the application singleton, so no caller context is needed.
     * Returns "" if lookup fails.
     */
    public static String getStringVal(int resId) {
        try {
            return ZSurveyDelegate.getInstance().getString(resId);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return "";
    }

    /**
     * Case-insensitive containment. A null on either side gives false, and an empty rule gives
     * true, since every string contains "".
     */
    public static boolean isSubString(String text, String rule) {
        if (text == null || rule == null) return false;
        try {
            return text.toLowerCase().contains(rule.toLowerCase());
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * Whitespace-only text counts as empty, just like null.
     */
    public static boolean isEmpty(String text) {
        boolean isEmpty = false;
        if (text == null) {
            return true;
        }
        try {
            isEmpty = text.trim().isEmpty();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return isEmpty;
    }

    public static boolean isEmpty(Editable text) {
        boolean isEmpty = false;
        if (text == null) {
            return true;
        }
        try {
            isEmpty = text.toString().trim().isEmpty();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return isEmpty;
    }

    /**
     * Any run of two or more whitespace characters, newlines and tabs included, becomes one space
     * before trimming. For example, "a\n\nb" becomes "a b", while a single newline is kept.
     */
    public static String removeExtraSpaces(String text) {
        try {
            return text.replaceAll("\\s{2,}", " ").trim();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return text;
    }

    /**
     * The order matters. Spaces collapse first, so the newlines added later survive. "&lt;br&gt;"
     * becomes "<br>" before "<br>" becomes "\n". "&amp;" is decoded before "&lt;"/"&gt;", so
     * "&amp;lt;" ends up as "<".
     */
    public static String decodeSpecialChars(String text) {
        try {

            // A null input is returned unchanged.
            if(text != null){
                text = removeExtraSpaces(text);
                text = text.replace("&quot;", "\"");
                text = text.replace("&apos;", "'");
                text = text.replace("&lt;br&gt;", "<br>");


                // Only the exact lowercase "<br>" form is converted to a newline.
                text = text.replace("<br>", "\n");

                text = text.replace("&amp;", "&");
                text = text.replace("&lt;", "<");
                text = text.replace("&gt;", ">");
            }


        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

        return text;
    }


    public static void setRichTextMsg(CustomTextView tv, String text) {
        try {
            // Strips <p> tags and collapses whitespace before parsing with legacy mode. The same
            // steps are repeated in the CheckBox, EditText and Toolbar overloads below.
            tv.setText(Html.fromHtml(text != null ? removeExtraSpaces(text.replace("<p>", "").replace("</p>", "")) : text, Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

    }

    public static void setRichTextMsg(CheckBox cb, String htmlText) {
        try {
            cb.setText(Html.fromHtml(htmlText != null ? removeExtraSpaces(htmlText.replace("<p>", "").replace("</p>", "")) : htmlText, Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

    }

    public static void setRichTextMsg(CustomEditText editText, String text) {
        try {
            editText.setText(Html.fromHtml(text != null ? removeExtraSpaces(text.replace("<p>", "").replace("</p>", "")) : text, Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
    }

    public static void setRichTextMsg(Toolbar toolbar, String text) {
        try {
            toolbar.setTitle(Html.fromHtml(text != null ? removeExtraSpaces(text.replace("<p>", "").replace("</p>", "")) : text, Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }

    }

    /**
     * Scans the array in order and returns the decoded name of the first object whose id matches.
     * optString turns a numeric id such as 7 into "7" for the comparison. Returns "" if nothing
     * matches or the array is null.
     */
    public static String getNameFromJSONArray(JSONArray arr, String id) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                if (json.optString("id", "").equals(id)) {
                    return decodeSpecialChars(json.optString("name", ""));
                }
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return "";
    }

    public static String checkCountForThousand(String count) {

        try {
            count = count.trim();
            ZSurveyDelegate delegate = ZSurveyDelegate.getInstance();
            // Only the length is checked, so any trimmed string of four or more characters counts
            // as a thousand or more. "1000" maps to the exact-thousand string, "1234" to the
            // thousand-plus string, and "999" stays unchanged.
            if (count.length() >= 4) {
                count = count.equals("1000") ? delegate.getResources().getString(R.string.one_thousand) : delegate.getResources().getString(R.string.one_thousand_plus);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return count;


    }

    public static String checkCountForThousand(int count) {
        return checkCountForThousand("" + count);
    }

    public static CharSequence highlightString(String fullText, String searchText) {
        SpannableStringBuilder builder = null;
        try {
            builder = new SpannableStringBuilder(fullText);
            try {
                // searchText is compiled as a regex, so its special characters act as pattern
                // syntax. An invalid pattern is caught here, and the builder comes back with no
                // highlights.
                Pattern ptrn = Pattern.compile(searchText, Pattern.CASE_INSENSITIVE);
                Matcher matcher = ptrn.matcher(fullText);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // Every match gets its own yellow background span. A null fullText makes the
                    // method return null.
                    builder.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, 0);
                }
            } catch (Exception e) {
                LoggerUtil.logException(e);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return builder;
    }

    public static boolean isValidPhoneNumber(String data) {
        try {
            Matcher matcher = VALID_PHONE_NUMBER_REGEX.matcher(data);
            // The pattern is anchored at both ends, so find() succeeds only when the whole string
            // matches. A null input is caught and gives false.
            return matcher.find();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static String getDialerPhoneNumber(String phNo) {
        try {
            Matcher matcher = VALID_PHONE_NUMBER_WITHOUT_EXT_REGEX.matcher(phNo);

            if (matcher.find()) {
                // Group 0 is the number without any extension. If nothing matches, the original
                // string is returned.
                return matcher.group(0);
            }
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return phNo;
    }

    public static boolean isValidEmail(String email) {
        try {
            Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
            return matcher.find();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static boolean isValidEmailArray(String emails) {
        try {
            emails = removeExtraSpaces(emails).toLowerCase();
            emails = emails.replace("\n", "");
            ArrayList<String> removeDuplicateEmails = new ArrayList<String>();
            List<String> emailArray = new ArrayList<String>(Arrays.asList(emails.split(",")));
            for (int i = 0; i < emailArray.size(); i++) {
                emails = emailArray.get(i);
                emails = emails.trim();
                if (!isValidEmail(emails)) {
                    return false;
                }

                if (removeDuplicateEmails.contains(emails)) {
                    return false;
                } else {
                    removeDuplicateEmails.add(emails);
                }
            }
            return true;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }


    public static boolean isValidName(String name) {
        try {
            name = name.trim();
            // Allows 1 to 100 characters after trimming: ASCII letters, digits, ( ) ? & ; . - _,
            // whitespace, and any character outside Basic Latin, such as accented letters. Empty
            // text fails.
            String PATTERN = "^[a-zA-Z0-9()\\?&;.\\-_\\s\\P{InBasicLatin}]{1,100}$";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(name);
            return matcher.matches();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }


    public static boolean isValidFileName(String strText) {

        if (strText == null) {
            return false;
        }
        String[] arrVal = new String[strText.length()];

        for (int i = 0; i < (strText.length()); i++) {
            arrVal[i] = Character.toString(strText.charAt(i));
        }
        int count = 0;
        for (int i = 0; i < arrVal.length; i++) {
            // Forbidden characters are * | / ; & < space > " and ?. Any one of them rejects the
            // name, and an empty string passes.
            String special = "*|/;&< >" + '"' + '?';

            if (special.contains(arrVal[i])) {
                count++;
            }
        }
        if (strText == null || count != 0) {
            return false;
        }

        return true;

    }

    public static boolean isValidParamName(String text) {
        try {
            text = text.trim();
            // Spaces are rejected here, before the pattern is applied. The pattern then allows 1
            // to 100 letters, digits, parentheses, hyphens, underscores or non-Basic-Latin
            // characters.
            if (text.contains(" ")) {
                return false;
            }
            String PATTERN = "^[a-zA-Z0-9()\\-_\\s\\P{InBasicLatin}]{1,100}$";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(text);
            return matcher.matches();
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }


    public static String getTrimmedText(String text) {
        try {
            // Unlike removeExtraSpaces, this collapses only runs of space characters, leaving tabs
            // and newlines in place.
            return text.trim().replaceAll(" +", " ");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return text;
    }

    public static String getCharCountRemaining(Context context, EditText editText) {
        try {
            // Assumes a 100-character limit. At length 30 the text reads "70" plus the plural
            // word. At lengths 99 and 100 the singular word is used ("1" and "0").
            String countRemaining = 100 - editText.length() + "";
            String chars = editText.length() < 99 ? context.getResources().getString(R.string.char_plural) : context.getResources().getString(R.string.char_singular);
            return countRemaining + " " + chars + " " + context.getResources().getString(R.string.left);
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return context.getResources().getString(R.string.hun_char_left);
    }


    public static String getQuestionMsg(Activity activity,JSONObject json) {
        try {
            String msg = json.optString("msg");
            String type = json.optString("type");
            // When the message is blank, a label is derived from the question type: fixed strings
            // for full name and contact information, the header for descriptive headings, and
            // otherwise the raw type value.
            if(isEmpty(msg)) {
                switch (type) {
                    case "full_name" :
                        msg = activity.getResources().getString(R.string.qt_full_name);
                        break;
                    case "demographic" :
                        msg = activity.getResources().getString(R.string.qt_contact_information);
                        break;
                    case "heading_descriptive" :
                        msg = json.optString("header");
                        break;
                    default:
                        msg = type;
                        break;
                }
            }
            return msg;
        } catch (Exception e) {

            LoggerUtil.logException(e);
        }
        return "";
    }

    public static String getQuestionMsgWithFields(JSONObject json) {
        try {
            String msg = json.optString("msg");
            if(isEmpty(msg)){
                if(json.has("fields")) {
                    JSONArray jsonArray = json.getJSONArray("fields");
                    msg = "";
                    // Joins the field labels with a comma and a leading space, so fields "Name"
                    // and "Email" give " Name, Email". A field without "msg" makes getString
                    // throw, and the method then returns "".
                    for ( int i = 0; i < jsonArray.length(); i++) {
                        JSONObject fieldJson = jsonArray.getJSONObject(i);
                        String fieldLabel = fieldJson.getString("msg");
                        String separator = i == 0 ? "" : ",";
                        msg = msg + separator + " "+ fieldLabel;
                    }
                }else {
                    String type = json.optString("type");
                    if(type.equals("heading_descriptive")){
                        return json.optString("header");
                    }
                    if(json.has("name")){
                        return json.optString("name");
                    }
                }
            }
            return msg;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return "";
    }

    public static boolean isValidURL(String urlStr) {
        try {
            // Passes only if the string parses as a URL and also converts to a URI. Any failure,
            // including null, gives false.
            new URL(urlStr).toURI();
            return true;
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

}
