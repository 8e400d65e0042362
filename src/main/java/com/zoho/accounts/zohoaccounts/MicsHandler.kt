/*
 * Fetches a user's pending in-app notification payload, keeps the JSON and an expiry time in the
 * shared DBHelper, and later shows, expires or clears that record. fetchAndStoreData builds the
 * URL and gets a new auth header on the IO dispatcher. It then sends a GET and passes the response
 * to storePayloadData on the main thread, which reports problems through the IAMTokenCallback.
 * getPayLoadFromDB returns the string that showStoredData parses and displays. getInstance must
 * run first, because it sets dbHelper, which every database path dereferences with !!.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.zoho.accounts.zohoaccounts.mics.ButtonCallback
import com.zoho.accounts.zohoaccounts.mics.MicsPayLoadData
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MicsHandler : CoroutineScope
{
    companion object
    {
        var dbHelper: DBHelper? = null
        private var micsHandler: MicsHandler? = null

        @JvmStatic
        fun getInstance(appContext: Context): MicsHandler {
            // dbHelper is set only when the singleton is first created, so the appContext passed
            // to later calls is not used.
            if (micsHandler == null)
            {
                micsHandler = MicsHandler()
                dbHelper = DBHelper.getInstance(appContext)
            }
            return micsHandler!!
        }
    }

    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO


    private fun showRecordNotificationToApp(iamNetworkResponse:IAMNetworkResponse)
    {
        // Nothing is reported for failed responses or responses without "status".
        if (iamNetworkResponse.isSuccess && iamNetworkResponse.response.has("status"))
        {
            Log.d("Record Notification Success")
        }
    }

    private fun storePayloadData(userData: UserData, networkResponse: IAMNetworkResponse,callBack: IAMTokenCallback?)
    {
        if (networkResponse.isSuccess)
        {
            val json = networkResponse.response
            if (json.has("NotificationDetails"))
            {
                try
                {
                    // A missing or non-numeric AboutToExpireIn makes toInt throw, which ends in
                    // the catch below and reaches the callback with the exception as its trace.
                    val aboutToExpire = json.optString("AboutToExpireIn").toInt()
                    val toStoreMicsData = json.toString()
                    // The value is added to the current milliseconds, so for example 60000 gives
                    // an expiry one minute from now. The whole response is stored, not only
                    // NotificationDetails.
                    val expiryTime = System.currentTimeMillis() + aboutToExpire
                    storePayloadInDB(toStoreMicsData, expiryTime,userData)
                }
                catch (e: Exception)
                {
                    val error = Util.getErrorCode(e)
                    error.trace = Throwable(e)
                    callBack?.onTokenFetchFailed(error)
                }
            }
            else
            {
                callBack?.onTokenFetchFailed(IAMErrorCodes.no_pending_notification)
            }
        }
        else
        {
            // A failed request gets the same error as an empty one, so callers cannot tell the two
            // cases apart.
            callBack?.onTokenFetchFailed(IAMErrorCodes.no_pending_notification)
        }
    }

    private fun storePayloadInDB(micsData: String, expiryTime: Long, userData: UserData)
    {
        dbHelper!!.storePayloadInDB(micsData,expiryTime,userData)
    }

    fun checkForPayLoadExpiry(userData: UserData) : Boolean
    {
        val payloadExpiry = dbHelper!!.getPayloadExpiry(userData)
        // If Util.checkForPayloadExpiry rejects the stored expiry, the record is overwritten and
        // false is returned. When it returns true, the record stays as it is.
        return if (Util.checkForPayloadExpiry(payloadExpiry))
        {
            true
        }
        else
        {
            // an empty payload with expiry 1 clears the stored notification
            storePayloadInDB("", 1, userData)
            false
        }
    }

    fun fetchAndStoreData(context: AppCompatActivity, language :String, userData: UserData, callback: IAMTokenCallback?)
    {
        val additionalParams:MutableMap<String,String> = HashMap()
        additionalParams["Language"] = language
        additionalParams["platform"] = "android"
        // The URL is built on the calling thread and carries the Language and platform parameters.
        val url = URLUtils.getMicsNotificationURL(context,userData,additionalParams)
        GlobalScope.launch
        {
            val header = withContext(Dispatchers.IO) {
                val oauth2SDKImpl = IAMOAuth2SDKImpl.getInstance(context)
                oauth2SDKImpl.getNewHeader(userData)
            }
            if (!Util.isValidHeader(header)) {
                withContext(Dispatchers.Main)
                {
                    // With an invalid header, no request is sent, and the error code comes from
                    // the header's "header_error" entry.
                    callback?.onTokenFetchFailed(Util.getErrorCode(header["header_error"]))
                }
                return@launch
            }
            val networkResponse = withContext(Dispatchers.IO) {
                NetworkingUtil.getInstance(context)?.get(url, header)
            }
            withContext(Dispatchers.Main)
            {
                // A null NetworkingUtil instance or a null response means the callback is never
                // called.
                networkResponse?.let {
                    // This runs on Main, so the database write in storePayloadData happens on the
                    // main thread.
                    storePayloadData(userData,networkResponse,callback)
                }
            }

        }
    }

    fun getPayLoadFromDB(userData: UserData) : String
    {
        return dbHelper!!.getPayloadFromDB(userData)
    }

    // Sends feedback for a promotion as a POST. The result is only logged, and an invalid header
    // silently drops the request.
    fun sendFeedbackForNotification(context: Context, feedback:String, promotionId:String, userData: UserData)
    {

        val oauth2SDKImpl = IAMOAuth2SDKImpl.getInstance(context)
        val additionalParams:MutableMap<String,String> = HashMap()
        additionalParams["feedback"] = feedback
        additionalParams["promotionid"] = promotionId
        val url = URLUtils.getMicsNotificationURL(context,userData,additionalParams)
        GlobalScope.launch
        {
            withContext(Dispatchers.IO)
            {
                val header = oauth2SDKImpl.getNewHeader(userData)
                if (Util.isValidHeader(header))
                {
                    // The header lookup and the POST both run on IO. Only the logging step
                    // switches to Main.
                    val response = NetworkingUtil.getInstance(context)?.post(url, header )
                    withContext(Dispatchers.Main)
                    {
                        response?.let {
                            showRecordNotificationToApp(it)
                        }
                    }
                }

            }
        }
    }

    fun showStoredData(activity: AppCompatActivity, userData: UserData, response: String,
                       callBack: IAMTokenCallback?, view: WebView?,
                       buttonCallback: ButtonCallback?)
    {
        try
        {
            // The response must be valid JSON. If parsing or showing throws, the catch below runs
            // instead, and the stored payload is not cleared.
            MicsPayLoadData(JSONObject(response),userData).show(activity,view,buttonCallback)
            // the payload is shown once, so it is cleared afterwards
            storePayloadInDB("","1".toLong(), userData)
        }
        catch (e: Exception)
        {
            val error = Util.getErrorCode(e)
            error.trace = Throwable(e)
            callBack?.onTokenFetchFailed(error)
        }
    }
}
