package app.logging;

import static app.logging.LogUtils.logException;

import android.content.Context;
import android.provider.Settings;

import com.zoho.survey.ZSurveyDelegate;

import java.util.HashMap;

import config.RegionHelper;

public abstract class CommonParams
{
	/**
	 * One shared mutable map for the whole process.
	 */
	public static HashMap params = new HashMap();

	public static HashMap resetParams()
	{
		// Clears the map in place and returns the same instance, so existing references see the
		// empty map.
		params.clear();
		return params;
	}

	public static void addUserParams(final String name, final String email)
	{
		try
		{
			addUserAndDeviceParams(name, email, new HashMap());
		}
		catch (Exception exp)
		{
			logException(exp);
		}
	}

	/**
	 * Fills metaInfo in place only when RegionHelper.isTrackingEnabled(). A null map is replaced locally,
	 * so the values reach the caller only through a map it passed in. A null userZuid is stored as
	 * "null".
	 */
	public static void addUserAndDeviceParams(String name, String email, HashMap metaInfo)
	{
		try
		{
			Context context = ZSurveyDelegate.getInstance();
			if (RegionHelper.isTrackingEnabled())
			{
				if (metaInfo == null)
				{
					metaInfo = new HashMap();
				}
				metaInfo.put("zuid", ZSurveyDelegate.userZuid + "");
				metaInfo.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

			}
		}
		catch (Exception e)
		{
			logException(e);
		}
	}
	
}
