/*
 * Builds user-facing date and time text. formatTimeAgo turns a duration into a count plus a
 * localized unit string. toDatePattern maps named format codes to SimpleDateFormat patterns.
 * currentTimestamp gives the local time as "yyyy-MM-dd HH:mm:ss". getDaysFromToday measures a
 * "MM/dd/yyyy" date against today's midnight. Failures are logged and replaced by a fixed default.
 */
package app.logging;

import static app.logging.LogUtils.logException;

import android.content.Context;

import com.zoho.survey.ZSurveyDelegate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.zoho.survey.R;

public abstract class DateUtils
{

	
	/**
	 * Each larger unit is used only when the smaller count is strictly above its limit (60 s, 60
	 * min, 24 h, 30 days, 12 months), so exactly 60,000 ms gives "60 seconds". A month counts as
	 * 30 days and a year as 360. Only the minute branch appends a remainder: 90,000 ms gives 90 s,
	 * then 1 minute with 30 extra seconds, so the result is "1 minute ago 30 seconds ago". Hours
	 * and larger units drop the remainder.
	 */
	public static String formatTimeAgo(long milliseconds)
	{
		Context context = ZSurveyDelegate.getInstance();
		try
		{
			long seconds = milliseconds / 1000;
			if (seconds > 60)
			{
				long minutes = seconds / 60;
				if (minutes > 60)
				{
					long hours = minutes / 60;
					if (hours > 24)
					{
						long days = hours / 24;
						if (days > 30)
						{
							long months = days / 30;
							if (months > 12)
							{
								long years = months / 12;
								return years + " " + context.getResources().getString((years != 1) ? R.string.years_ago : R.string.year_ago);
							}
							return months + " " + context.getResources().getString((months != 1) ? R.string.months_ago : R.string.month_ago);
						}
						return days + " " + context.getResources().getString((days != 1) ? R.string.days_ago : R.string.day_ago);
					}
					return hours + " " + context.getResources().getString((hours != 1) ? R.string.hours_ago : R.string.hour_ago);
				}
				long extraSeconds = seconds - (minutes * 60);
				String extraString = "";
				// The recursion always lands in the seconds branch because extraSeconds is at most
				// 59. When the remainder is 0, the result ends with a trailing space.
				if (extraSeconds > 0)
				{
					extraString = formatTimeAgo(extraSeconds * 1000);
				}
				return minutes + " " + context.getResources().getString((minutes != 1) ? R.string.minutes_ago : R.string.minute_ago) + " " + extraString;
			}
			return seconds + " " + context.getResources().getString((seconds != 1) ? R.string.seconds_ago : R.string.second_ago);
		}
		catch (Exception e)
		{
			logException(e);
		}
		return "0 " + context.getResources().getString(R.string.seconds_ago);
	}

	/**
	 * A null format throws on equals. That exception is caught and logged, so null and any unknown
	 * code both return "MM dd yyyy".
	 */
	public static String toDatePattern(String format) {
		try
		{
			if (format.equals("DD_MMM_YYYY"))
			{
				return "dd MMM yyyy";
			}
			else if (format.equals("MM_DD_YYYY"))
			{
				return "MM/dd/yyyy";
			}
			else if (format.equals("MMM_DD_YYYY"))
			{
				return "MMM dd, yyyy";
			}
			else if (format.equals("DD_MM_YYYY"))
			{
				return "dd/MM/yyyy";
			}
			else if (format.equals("YYYY_MM_DD"))
			{
				return "yyyy/MM/dd";
			}
			else if (format.equals("YYYY_MMM_DD"))
			{
				return "yyyy MMM dd";
			}
		}
		catch (Exception e) {
			logException(e);
		}
		return "MM dd yyyy";
	}

	public static String currentTimestamp()
	{
		try
		{
			Date currentDate = new Date();
			// Uses the device's default locale and time zone, with a 24-hour clock.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
		}
		catch (Exception ex)
		{
			logException(ex);
		}
		return null;
	}

	/**
	 * The result is in milliseconds, not days. A date five days ahead gives 5 × 86,400,000 =
	 * 432,000,000, and a past date gives a negative value.
	 */
	public static long getDaysFromToday(String date)
	{
		try
		{
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			Date newdate = dateFormat.parse(date);
			Date currentDate = new Date();
			// Formatting now as "MM/dd/yyyy" and reading it back drops the time of day, so the
			// comparison is against local midnight.
			Date utcDate = new Date(dateFormat.format(currentDate));
			long newdateTime = newdate.getTime();
			long currentDateTime = utcDate.getTime();

			return newdateTime - currentDateTime;
		}
		catch (ParseException parseException)
		{
			// Input that cannot be parsed returns 0, which is the same result as today's date.
			return 0;
		}
		catch (Exception ex)
		{
			logException(ex);
			return 0;
		}
	}
}
