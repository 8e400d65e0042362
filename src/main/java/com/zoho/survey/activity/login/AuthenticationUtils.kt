package com.zoho.survey.activity.login

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import com.android.volley.Request
import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.SurveyLogCleanup
import com.zoho.survey.activity.survey.ZIAMCryptWrapper
import com.zoho.survey.authentication.IamLogoutListener
import com.zoho.survey.authentication.logOutAndRemoveUser
import com.zoho.survey.util.Volley.ApiBuilder
import com.zoho.survey.util.Volley.ApiRequestManager
import com.zoho.survey.util.Volley.ViewApiResponseListener
import com.zoho.survey.util.common.CommonUIOperations
import com.zoho.survey.util.common.LoggerUtil
import com.zoho.survey.util.common.NetworkUtils
import com.zoho.survey.util.common.PrefDataUtils
import com.zoho.survey.util.common.ToastUtils
import com.zoho.survey.util.common.VersionUpdateUtils
import org.json.JSONObject

object AuthenticationUtils {

    fun checkCurrentAppVersion(activity: Activity, onVersionUpdated: () -> Unit) {
        VersionUpdateUtils(activity).checkAppVersionAPI { onVersionUpdated() }
    }

    /**
     * On success the caller gets languageCode, or "en" when the key is absent, and the same value
     * is saved. On failure the saved locale is used, and onLocaleFetchFailed runs only if none is
     * saved.
     */
    fun checkUserLocale(onLocaleFetched: (String) -> Unit, onLocaleFetchFailed: () -> Unit) {
        val requestManager = ApiRequestManager()
        requestManager.doApiRequest(
            1003, Request.Method.GET,
            ApiBuilder.checkUserLocaleUrl,
            "localeCheck", null, null,
            object : ViewApiResponseListener {
                // With no network only a toast is shown; neither callback runs, so callers must
                // not wait on one.
                override fun onNoNetWorkFound(requestTag: String) {
                    ToastUtils.showToast(R.string.no_network)
                }

                override fun onApiCallSuccess(requestTag: String, response: Any) {
                    // A response that is not a JSONObject is ignored and neither callback runs.
                    if (response is JSONObject) {
                        LoggerUtil.logLargeMsg("UserLocale", response.toString())
                        onLocaleFetched(response.optString("languageCode", "en"))
                        PrefDataUtils.saveLocale(response.optString("languageCode", "en"))
                    }
                }

                override fun onApiCallFailure(requestTag: String, isUnKnownError: Boolean, errorMessage: String) {
                    if (PrefDataUtils.getLocale() == null) {
                        onLocaleFetchFailed()
                    } else {
                        onLocaleFetched(PrefDataUtils.getLocale())
                    }
                }
            })
    }

    /**
     * Confirmation is asked only when online; offline, a notice is shown and the user stays signed
     * in.
     */
    fun Activity.logout() {
        try {
            val appDelegate = ZSurveyDelegate.getInstance()
            if (NetworkUtils.haveNetworkConnection(appDelegate)) {
                CommonUIOperations.showAlert(this, appDelegate.resources.getString(R.string.logout), appDelegate.resources.getString(R.string.are_you_sure_logout), appDelegate.resources.getString(R.string.alert_yes), appDelegate.resources.getString(R.string.alert_no), { dialog, _ ->
                    logOutAndRemoveUser()
                    dialog.dismiss()
                }, null)
            } else {
                CommonUIOperations.showAlert(this, appDelegate.resources.getString(R.string.no_network), appDelegate.resources.getString(R.string.please_try_again), appDelegate.resources.getString(R.string.alert_ok), null)
            }
        } catch (e: WindowManager.BadTokenException) {
            LoggerUtil.logException(e)
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }

    fun logOutAndRemoveUser() {
        try {
            logOutAndRemoveUser(ZSurveyDelegate.getContext(), object : IamLogoutListener {
                override fun onLogOutSuccess() {
                    // Encryption is switched off and its data cleared before survey logs and
                    // preferences go, so nothing from this user survives the logout.
                    ZIAMCryptWrapper.setEncryptionEnabled(false)
                    ZIAMCryptWrapper.getInstance(ZSurveyDelegate.getInstance(), "").clearData()
                    SurveyLogCleanup.deleteUserSurveyLogs(ZSurveyDelegate.getInstance())
                    clearDataAndLogout()
                }

                // On failure nothing is cleared and the user remains signed in.
                override fun onLogOutFailed() {
                    ToastUtils.showToast(R.string.please_try_again)
                }
            })
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }

    fun clearDataAndLogout() {
        try {
            PrefDataUtils.clearUserData()
            val intent = Intent(ZSurveyDelegate.getInstance(), TourActivity::class.java)
            // Marks this launch of TourActivity as coming from a logout.
            intent.putExtra("action", "logOut")
            // NEW_TASK is required when starting from the application context; CLEAR_TASK drops
            // the back stack so Back cannot return to signed-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            ZSurveyDelegate.getInstance().startActivity(intent)
            ToastUtils.showToastMsg("Logged Out Successfully")
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }
}
