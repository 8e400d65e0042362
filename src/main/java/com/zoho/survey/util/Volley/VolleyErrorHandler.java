/*
 * Turns Volley errors into string resource IDs for user messages, and offers checks on those IDs.
 * getErrorMessage tests for a timeout first, then maps server and auth errors by HTTP status, then
 * connectivity errors, and sends anything else to parseCustomError, which reads an errorcode from
 * a JSON message. The int predicates compare resource IDs, not server codes, so they are meant for
 * values this mapping returns. The isBadTicketError overloads that take text or JSON instead
 * inspect a raw response body for an invalid-ticket marker.
 */
package com.zoho.survey.util.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorHandler {

    public static int getErrorMessage(VolleyError volleyError){
        try{
            if(volleyError instanceof TimeoutError){
                return R.string.e_timeout;
            }
            if(isServerRelatedError(volleyError)){
                return handleServerError(volleyError);
            }
            if(isNetworkRelatedError(volleyError)){
                return R.string.e_network;
            }

            // A null error also lands here: parseCustomError then throws on the null, logs it and
            // returns something_went_wrong.
            return parseCustomError(volleyError);

        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return R.string.e_unknown;
    }

    /**
     * Handles errors that have a message but no HTTP response. The request classes'
     * parseNetworkError produce this shape by rewrapping a server body as the message, and the
     * rewrapped error is no longer a ServerError, so getErrorMessage reaches this method for it.
     */
    public static int parseCustomError(VolleyError volleyError){
        try{
            if(volleyError.networkResponse == null && volleyError.getMessage() != null){
                JSONObject errorJSON = new JSONObject(volleyError.getMessage());
                // A missing or non-numeric errorcode gives -1 and falls to e_unknown; for example
                // {"errorcode":2303} gives e_permission_denied.
                int errorCode = errorJSON.optInt("errorcode", -1);
                switch (errorCode){
                    case 2301:
                        return R.string.e_upgrade;
                    case 2303:
                        return R.string.e_permission_denied;
                    case 2304:
                        return R.string.e_invalid_portal;
                    case 2305:
                        return R.string.e_invalid_department;
                    case 2306:
                        return R.string.e_invalid_survey;
                    case 2307:
                        return R.string.e_invalid_shared_survey;
                    // This maps to the same string as an HTTP 404 in handleServerError.
                    case 404:
                        return R.string.report_qns_delete;
                    case 2010:
                        return R.string.e_invalid_email;
                    case 2001:
                    case 2002:
                        return R.string.e_invalid_token;
                    default:
                        return R.string.e_unknown;

                }
            }
        }
        catch (JSONException jsonException){
            LoggerUtil.logException(jsonException);
            // Reached when the message is not JSON text, such as a plain sentence.
            return R.string.e_json_error;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        // Returned when a response is attached, when the message is null, or on any other
        // exception.
        return R.string.something_went_wrong;
    }

    public static boolean isNetworkRelatedError(VolleyError volleyError){
        try{
            return volleyError instanceof NetworkError ||
                    volleyError instanceof NoConnectionError;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * Auth failures are grouped with server errors, so both are mapped by HTTP status.
     */
    public static boolean isServerRelatedError(VolleyError volleyError){
        try{
            return volleyError instanceof ServerError ||
                    volleyError instanceof AuthFailureError;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static int handleServerError(VolleyError volleyError) {
        try {
            // Without a response there is no status to map, so the method falls through to
            // no_network.
            if (volleyError.networkResponse != null) {
                switch (volleyError.networkResponse.statusCode) {
                    case 400:
                        return R.string.e_request;
                    case 404:
                        return R.string.report_qns_delete;
                    case 403:
                        return R.string.e_permission_denied;
                    case 505:
                        return R.string.e_encoding;
                    case 401:
                        return R.string.e_invalid_token;
                    case 500:
                        return R.string.e_unexpected_server_side;
                    // Any other status, such as 502, becomes e_unknown.
                    default:
                        return R.string.e_unknown;
                }
            }
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return R.string.no_network;
    }

    public static boolean isBadTicketError(String response) {
        try {
            // Null or empty text returns false, and text that is not JSON also returns false
            // without logging.
            if (response != null && response.length() != 0) {
                JSONObject responseJSON = new JSONObject(response);
                return isBadTicketError(responseJSON);
            }
        } catch (JSONException e) {

        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static boolean isBadTicketError(JSONObject responseError) {
        try {
            if (responseError == null || responseError.length() == 0 || !responseError.has("error"))
                return false;
            // getJSONObject throws if error holds a non-object value, and the catch then returns
            // false. When errormessage is not INVALID_TICKET, getString needs errorcode to exist
            // or it throws, again giving false. A numeric errorcode such as 2002 is converted to
            // text and still matches.
            JSONObject resObj = responseError.getJSONObject("error");
            // If "errormessage" is missing, it counts as empty and the errorcode checks still run.
            return resObj.optString("errormessage").equals("INVALID_TICKET")
                    || resObj.getString("errorcode").equals("298") || resObj.getString("errorcode").equals("2002");
        } catch (Exception e) {
            LoggerUtil.logException(e);
        }
        return false;

    }

    /**
     * Compares against a resource ID, so pass the value from getErrorMessage, not a server
     * errorcode; e_permission_denied comes from HTTP 403 or errorcode 2303.
     */
    public static boolean isPermissionDenied(int errorCode){
        try{
            return errorCode == R.string.e_permission_denied;
        }
        catch (Exception e){
        }
        return false;
    }

    /**
     * True for e_upgrade, which only errorcode 2301 produces.
     */
    public static boolean isFeatureRestrictionError(int errorCode){
        try{
            return errorCode == R.string.e_upgrade;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * True for e_invalid_token, which comes from HTTP 401 or errorcode 2001 or 2002.
     */
    public static boolean isBadTicketError(int errorCode){
        try{
            return errorCode == R.string.e_invalid_token;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    public static boolean isNetworkError(int errorCode){
        try{
            return errorCode == R.string.e_network;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * True for e_unexpected_server_side, which only HTTP 500 produces.
     */
    public static boolean iServerSideError(int errorCode){
        try{
            return errorCode == R.string.e_unexpected_server_side;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * e_unknown comes from an unmapped HTTP status or errorcode, and from getErrorMessage's own
     * failure path.
     */
    public static boolean isUnknownError(int errorCode){
        try{
            return errorCode == R.string.e_unknown;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    private static boolean isRequestError(int errorCode){
        try{
            return errorCode == R.string.e_request;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    private static boolean isTimeOutError(int errorCode){
        try{
            return errorCode == R.string.e_timeout;
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

    /**
     * True for connectivity failures, timeouts and HTTP 400 results; e_request comes only from a
     * 400 status.
     */
    public static boolean canShowOfflineData(int errorCode){
        try{
            return isNetworkError(errorCode) ||
                    isRequestError(errorCode) ||
                    isTimeOutError(errorCode);
        }
        catch (Exception e){
            LoggerUtil.logException(e);
        }
        return false;
    }

}
