/*
 * Helpers over org.json data. Two methods find the first object whose id field equals a given
 * string. One turns a JSONArray into a list of its objects, and one filters such a list by a
 * case-insensitive substring match. Errors are logged, and lookups then return null.
 */
package app.logging;

import static app.logging.LogUtils.logException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils
{
	/**
	 * Returns null when the org is null or has no "departments". An element without
	 * "groupUniqueId" throws, which ends the search with null even if a later element would match.
	 */
	public static JSONObject findDepartment(JSONObject jsonobjectOrg, String deptId)
	{
		try
		{
			if (jsonobjectOrg != null && jsonobjectOrg.has("departments"))
			{
				JSONArray jsonarrayDepartment = jsonobjectOrg.getJSONArray("departments");
				for (int i = 0; i < jsonarrayDepartment.length(); i++)
				{
					if (jsonarrayDepartment.getJSONObject(i).getString("groupUniqueId").equals(deptId))
					{
						return jsonarrayDepartment.getJSONObject(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
		return null;
	}
	
	/**
	 * A null array, or an element without "portalId", ends in a logged exception and null.
	 */
	public static JSONObject findPortal(JSONArray jsonarrayPortals, String portalID) {
		try
		{
			for (int i = 0; i < jsonarrayPortals.length(); i++)
			{
				if (jsonarrayPortals.getJSONObject(i).getString("portalId").equals(portalID))
				{
					return jsonarrayPortals.getJSONObject(i);
				}
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
		return null;
	}
	
	/**
	 * Elements that are not objects are logged and skipped one by one, so the other elements still
	 * get added. A null array gives an empty list.
	 */
	public static ArrayList toJsonObjectList(JSONArray jsonArray)
	{
		try
		{
			ArrayList<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					try
					{
						jsonObjectList.add(jsonArray.getJSONObject(i));
					}
					catch (Exception e)
					{
						logException(e);
					}
				}
			}
			return jsonObjectList;
		}
		catch (Exception e)
		{
			logException(e);
			return null;
		}
	}
	
	/**
	 * A blank searchText returns the same list instance that was passed in, not a copy. Otherwise
	 * the search is case-insensitive: "AB" matches "xaby". A failure partway through returns the
	 * matches found so far.
	 */
	public static List filterList(List jsonList, String searchKey, String searchText)
	{
		JSONObject jsonObject = null;
		try
		{
			if (!StringUtils.isBlank(searchText))
			{
				List<JSONObject> filteredList = new ArrayList<JSONObject>();
				try
				{
					for (int i = 0; i < jsonList.size(); i++)
					{
						jsonObject = (JSONObject) jsonList.get(i);
						if (jsonObject.getString(searchKey).toLowerCase().contains(searchText.toLowerCase()))
						{
							filteredList.add(jsonObject);
						}
					}
				}
				catch (Exception exp)
				{
					logException(exp);
				}
				return filteredList;
			}
		}
		catch (Exception e)
		{
			logException(e);
			return new ArrayList();
		}
		return jsonList;
	}

}
