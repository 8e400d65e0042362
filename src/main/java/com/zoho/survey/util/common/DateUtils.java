/*
 * Parses and formats date strings with SimpleDateFormat, which uses the default locale and time
 * zone. Differences between dates are returned in milliseconds, and milliSecondsToTime turns a
 * duration into text with the delegate's string resources. getFormattedDate builds "MM/dd/yyyy"
 * text from date-picker values, and highlightSelectedDate reads that text back into the picker.
 * Most methods log failures and return 0, null or a default pattern instead of throwing.
 */
package com.zoho.survey.util.common;

import android.app.DatePickerDialog;
import android.content.Context;

import com.zoho.survey.R;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.customview.view.CustomEditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    //=========================================================
    //Milliseconds from today to the given date
    //=========================================================
    public static long getDayDifference(String dueDateStrInput)
    {
        // Today's date is formatted and then read back, which drops the time of day, so the result
        // is measured from today's local midnight. A target two days after today gives 172800000.
        // Unparseable input returns 0 without logging.
        long diff = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            //Target Date
            Date targetDate = sdf.parse(dueDateStrInput);

            //Current Date
            Date currentSysFormDate = new Date();
            String currentSysFormDateStr = sdf.format(currentSysFormDate);
            Date currentSysDate = new Date(currentSysFormDateStr);

            //Difference of dates
            diff = (targetDate.getTime() - currentSysDate.getTime());
        } catch (ParseException e) {
            return 0;
        }catch(Exception ed){
            LoggerUtil.logException(ed);
            return 0;
        }
        return diff;
    }

    /**
     * Both strings must match "MMM dd, yyyy HH:mm:ss" in the default locale. An end that is not
     * after the start gives 0. A parse failure is logged and also gives 0, because diff stays at
     * its initial value.
     */
    public static long getDayDifference(String startDateTime, String endDateTime)
    {
    	long diff = 0;
    	try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

            //Start
            Date startDate = sdf.parse(startDateTime);

            //End
            Date endDate = sdf.parse(endDateTime);

            //Difference
            diff = (endDate.getTime() - startDate.getTime());

            if(diff <= 0){
                return 0;
            }

        } catch (Exception ed){
            LoggerUtil.logException(ed);
        }
    	return diff;
    }

    /**
     * Reports only the largest whole unit, except that minutes also carry the leftover seconds.
     * Each step up uses a strict greater-than, so exactly 60 seconds stays "60" seconds and
     * 3600000 ms gives 60 minutes. Months count as 30 days and years as 12 months. Each value
     * picks the singular resource only when it equals 1.
     */
    public static String milliSecondsToTime(long millis)
    {
        long minutes = 0;
        long hours = 0;
        long days = 0;
        long months = 0;
        long year = 0;

        String timeStr;

        ZSurveyDelegate zSurveyDelegate = ZSurveyDelegate.getInstance();
        try
        {
            millis = millis / 1000;

            if (millis > 60)
            {
                minutes = millis / 60;

                if(minutes > 60)
                {
                    // Example: 7200000 ms is 7200 s, which is 120 minutes and then 2 hours. That
                    // is not over 24, so the result is 2 with the plural hour suffix.
                    hours = minutes / 60;

                    if(hours > 24)
                    {
                        days = hours / 24;

                        if(days > 30)
                        {
                            months = days / 30;

                            if(months > 12)
                            {
                                year = months / 12;

                                return year + " " + zSurveyDelegate.getResources().getString(year == 1 ? R.string.year_suffix_sing : R.string.year_suffix_plural);
                            }
                            else
                            {
                                return months + " " + zSurveyDelegate.getResources().getString(months == 1 ? R.string.month_suffix_sing : R.string.month_suffix_plural);
                            }
                        }
                        else
                        {
                            return days + " " + zSurveyDelegate.getResources().getString(days == 1 ? R.string.day_suffix_sing : R.string.day_suffix_plural);
                        }
                    }
                    else
                    {
                        return hours + " " + zSurveyDelegate.getResources().getString(hours == 1 ? R.string.hour_suffix_sing : R.string.hour_suffix_plural);
                    }
                }
                else
                {
                    // For 90000 ms, minutes is 1 and seconds is 30. The recursive call on 30000 ms
                    // yields the seconds text, so the result is the minute text followed by the
                    // second text. When seconds is 0, secStr is empty and a trailing space
                    // remains.
                    long seconds = millis - (60 * minutes);
                    String secStr = (seconds > 0) ? milliSecondsToTime(seconds * 1000L) : "";

                    timeStr = minutes + " " + zSurveyDelegate.getResources().getString(minutes == 1 ? R.string.min_suffix_sing : R.string.min_suffix_plural) + " " + secStr;
                }

            }
            else
            {
                timeStr = millis + " " + zSurveyDelegate.getResources().getString(millis == 1 ? R.string.sec_suffix_sing : R.string.sec_suffix_plural);
            }
        }
        catch (Exception ed)
        {
            LoggerUtil.logException(ed);
            // The fallback reads resources again, so a failure inside these resources is not
            // caught here.
            timeStr = "0 " + zSurveyDelegate.getResources().getString(R.string.sec_suffix_plural);
        }

        return timeStr;
    }

    //==========================
    // Change Date Format
    //==========================
    public static String changeDateFormat(Context context, String date, String dateFormat)
    {
        String outputDateFormat = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date d = sdf.parse(date);

            SimpleDateFormat sdf1 = new SimpleDateFormat(context.getResources().getString(R.string.filter_date_format));

            outputDateFormat = sdf1.format(d);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return outputDateFormat;
    }

    /**
     * Returns epoch milliseconds for the parsed date, or 0 when parsing fails.
     */
    public static long getMilliSecondsFromDate(DateFormat df, String date)
    {
    	long diff = 0;
    	try {
            Date endDate = df.parse(date);
            diff = endDate.getTime();

        } catch (Exception ed){
            LoggerUtil.logException(ed);
        }
    	return diff;
    }

    /**
     * Expects the "MM/dd/yyyy" text that getFormattedDate produces. Year is the third part.
     * DatePickerDialog months start at zero, hence the minus one. Empty text leaves the picker
     * unchanged.
     */
    public static void highlightSelectedDate(DatePickerDialog datePickerDialog, CustomEditText buttonSelectDate)
    {
        try {
            String strDate = "" + buttonSelectDate.getText();
            if (strDate.length() > 0) {
                String[] currentSelectedDate = strDate.split("/");
                datePickerDialog.updateDate(Integer.parseInt(currentSelectedDate[2]), Integer.parseInt(currentSelectedDate[0]) - 1, Integer.parseInt(currentSelectedDate[1]));
            }
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
    }

    /**
     * selectedMonth is zero-based, as DatePickerDialog reports it. Day and month are padded to two
     * digits, so (y, 0, 5) becomes "01/05/" followed by y.
     */
    public static String getFormattedDate(int selectedYear, int selectedMonth, int selectedDay)
    {
        String constructedDate = null;
        try {
            selectedMonth = selectedMonth + 1;

            String dayStr = (selectedDay > 9) ? ("" + selectedDay) : ("0" + selectedDay);
            String monthStr = (selectedMonth > 9) ? ("" + selectedMonth) : ("0" + selectedMonth);

            constructedDate = (monthStr + "/" + dayStr + "/" + selectedYear);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return constructedDate;
    }

    public static String changeDateFormat(String date, DateFormat fromDateFormat, DateFormat toDateFormat)
    {
        String outputDateFormat = null;
        try {
            Date d = fromDateFormat.parse(date);
            outputDateFormat = toDateFormat.format(d);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return outputDateFormat;
    }

    /**
     * Builds a fresh SimpleDateFormat for each pattern on every call and delegates to the
     * DateFormat overload. The result is null on failure.
     */
    public static String changeDateFormat(String date, String fromDateFormat, String toDateFormat)
    {
        String outputDateFormat = null;
        try {
            outputDateFormat = changeDateFormat(date, new SimpleDateFormat(fromDateFormat), new SimpleDateFormat(toDateFormat));
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return outputDateFormat;
    }

    public static String getCurrentDateTime()
    {
        String formattedDateTime = null;
        try {
            Date c = new Date();
            // HH is the 24-hour clock field.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formattedDateTime = df.format(c);
        } catch (Exception e){
            LoggerUtil.logException(e);
        }
        return formattedDateTime;
    }

    /**
     * Maps a server format key to a SimpleDateFormat pattern. An unknown key, or a null key (whose
     * NullPointerException is logged), yields "MM dd yyyy".
     */
    public static String convertDateFormatToNativeFormat(String dateformat)
    {
        String nativeDateFormat = "MM dd yyyy";
        try{
            if(dateformat.equals("DD_MMM_YYYY")){
                nativeDateFormat = "dd MMM yyyy";
            }else if(dateformat.equals("MM_DD_YYYY")){
                nativeDateFormat = "MM/dd/yyyy";
            }else if(dateformat.equals("MMM_DD_YYYY")){
                nativeDateFormat = "MMM dd, yyyy";
            }else if(dateformat.equals("DD_MM_YYYY")){
                nativeDateFormat = "dd/MM/yyyy";
            }else if(dateformat.equals("YYYY_MM_DD")){
                nativeDateFormat = "yyyy/MM/dd";
            }else if(dateformat.equals("YYYY_MMM_DD")){
                nativeDateFormat = "yyyy MMM dd";
            }
        }catch(Exception e){
            LoggerUtil.logException(e);
        }
        return nativeDateFormat;
    }
}
