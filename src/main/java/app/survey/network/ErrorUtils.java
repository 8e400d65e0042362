/*
 * Turns Volley request failures into string resource ids from StringIds, and tests those ids or
 * parsed JSON bodies for specific error kinds. getErrorCode is the entry point. It picks a branch
 * by the error's Volley subclass and delegates server and auth failures to getStatusCodeError and
 * the rest to getErrorCodeFromBody. The is...Code checks then compare a returned id against single
 * constants, and isRetryableStatus combines three of them. Every method catches exceptions and
 * returns a fallback instead of throwing.
 */
package app.survey.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import res.StringIds;

import app.logging.LogUtils;

/**
 * Error classification and mapping for the Survey API.
 * Uses integer constants from {@link StringIds} instead of Strings.
 */
public abstract class ErrorUtils {

    /**
     * Takes a resource id such as getErrorCode returns, not an HTTP status. It is true only for
     * the no-network, bad-request and timeout ids, e.g. errorTimeout gives true and errorForbidden
     * gives false.
     */
    public static boolean isRetryableStatus(int statusCode) {
        try {
            return isNetworkCode(statusCode) || isBadRequestCode(statusCode) || isTimeoutCode(statusCode);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static int getErrorCode(VolleyError error) {
        try {
            // Checked first, so a TimeoutError never reaches the status or body mapping.
            if (error instanceof TimeoutError) {
                return StringIds.errorTimeout;
            }
            // For ServerError and AuthFailureError the id comes from the HTTP status code of the
            // attached response.
            if (isServerOrAuthError(error)) {
                return getStatusCodeError(error);
            }
            if (isNetworkError(error)) {
                return StringIds.errorNoNetwork;
            }
            // Any other error, including the plain VolleyError that HeaderStringRequest builds
            // from a response body, is mapped by parsing its message as JSON.
            return getErrorCodeFromBody(error);
        } catch (Exception e) {
            LogUtils.logException(e);
            return StringIds.errorGeneric;
        }
    }

    public static int getStatusCodeError(VolleyError volleyError) {
        try {
            NetworkResponse networkResponse = volleyError.networkResponse;
            // A missing response, or an exception while reading it, yields errorNoResponse. A
            // present response with an unlisted status, e.g. 502, yields errorGeneric.
            if (networkResponse != null) {
                int statusCode = networkResponse.statusCode;
                return switch (statusCode) {
                    case 500 -> StringIds.errorInternalServer;
                    case 400 -> StringIds.errorBadRequest;
                    case 505 -> StringIds.errorHttpVersion;
                    case 403 -> StringIds.errorForbidden;
                    case 401 -> StringIds.errorUnauthorized;
                    case 404 -> StringIds.errorNotFound;
                    default -> StringIds.errorGeneric;
                };
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return StringIds.errorNoResponse;
    }

    // region Body-parsing helpers

    /**
     * Checks whether the given response body reports an invalid ticket.
     */
    public static boolean isInvalidTicketBody(String body) {
        try {
            // Null or empty bodies are rejected before parsing. A body that is not a JSON object
            // makes the constructor throw JSONException, which gives false without logging.
            if (body == null || body.length() == 0) {
                return false;
            }
            JSONObject json = new JSONObject(body);
            return hasInvalidTicketError(json);
        } catch (JSONException ignored) {
            return false;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean hasInvalidTicketError(JSONObject response) {
        try {
            // Matches when the nested error object has errormessage INVALID_TICKET or errorcode
            // 298 or 2002. If errormessage differs and errorcode is absent, getString throws,
            // which is logged and gives false.
            if (response != null && response.length() != 0 && response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                // This reads the nested "error" object. A missing errormessage counts as empty, so
                // errorcode is still checked.
                if (!error.optString("errormessage").equals("INVALID_TICKET") && !error.getString("errorcode").equals("298") && !error.getString("errorcode").equals("2002")) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    // endregion

    // region Code and error checks

    public static boolean isUnauthorizedCode(int statusCode) {
        try {
            // Each of these checks compares against one StringIds constant, so they apply to ids
            // returned by getErrorCode or getStatusCodeError.
            return statusCode == StringIds.errorUnauthorized;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isForbiddenCode(int statusCode) {
        try {
            return statusCode == StringIds.errorForbidden;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isNotAllowedCode(int statusCode) {
        try {
            return statusCode == StringIds.errorNotAllowed;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isBadRequestCode(int statusCode) {
        try {
            return statusCode == StringIds.errorBadRequest;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isNetworkCode(int statusCode) {
        try {
            return statusCode == StringIds.errorNoNetwork;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isTimeoutCode(int statusCode) {
        try {
            return statusCode == StringIds.errorTimeout;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isServerOrAuthError(VolleyError error) {
        try {
            return (error instanceof ServerError) || (error instanceof AuthFailureError);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean isNetworkError(VolleyError error) {
        try {
            return (error instanceof NetworkError) || (error instanceof NoConnectionError);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static int getErrorCodeFromBody(VolleyError volleyError) {
        try {
            // Parses only when there is no network response and a message exists. That is the
            // shape HeaderStringRequest.parseNetworkError produces by moving the body text into
            // the message.
            if (volleyError.networkResponse == null && volleyError.getMessage() != null) {
                JSONObject body = new JSONObject(volleyError.getMessage());
                // A missing or non-numeric errorcode becomes -1 and maps to errorGeneric. For
                // example {"errorcode":2001} maps to errorUnauthorized, the same id as 2002.
                return switch (body.optInt("errorcode", -1)) {
                    case 2307 -> StringIds.errorCode2307;
                    case 2306 -> StringIds.errorCode2306;
                    case 2305 -> StringIds.errorCode2305;
                    case 2304 -> StringIds.errorCode2304;
                    case 2303 -> StringIds.errorForbidden;
                    case 2002, 2001 -> StringIds.errorUnauthorized;
                    case 404 -> StringIds.errorNotFound;
                    case 2010 -> StringIds.errorCode2010;
                    case 2301 -> StringIds.errorNotAllowed;
                    default -> StringIds.errorGeneric;
                };
            }
        } catch (JSONException e) {
            LogUtils.logException(e);
            // A message that is not JSON, such as a plain-text error, gives errorInvalidJson
            // rather than errorGeneric.
            return StringIds.errorInvalidJson;
        } catch (Exception e) {
            LogUtils.logException(e);
            return StringIds.errorUnexpected;
        }
        // Reached when a network response is still attached or the message is null.
        return StringIds.errorUnexpected;
    }

    // endregion
}
