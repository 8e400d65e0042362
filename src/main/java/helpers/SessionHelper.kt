/*
 * Handles session tasks: a connectivity-gated callback, fetching the user's language code, and
 * logout. Logout runs as a chain. Activity.logout asks the user to confirm when online.
 * logOutAndRemoveUser then asks the context to log out, and on success it clears encryption state
 * and authenticated logs. Finally clearDataAndLogout wipes preferences except offline data, resets
 * the session and restarts at TourActivity. The locale request reports only through callbacks and
 * falls back to the stored locale on failure. The logout methods catch and log exceptions instead
 * of rethrowing them.
 */
package helpers

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import com.android.volley.Request
import com.zoho.survey.R
import com.zoho.survey.ZSurveyDelegate
import app.analytics.EncryptionHelper
import app.analytics.LogCleaner
import app.logging.ConnectionChecker
import app.logging.NetworkChecker
import app.logging.PreferenceStore
import app.logging.ToastHelper
import app.logging.ViewUtils
import app.survey.network.ApiRequestSender
import app.survey.network.SurveyRequestCallbacks
import app.survey.network.UrlBuilder
import com.zoho.survey.activity.login.TourActivity
import com.zoho.survey.authentication.IamLogoutListener
import com.zoho.survey.authentication.logOutAndRemoveUser
import com.zoho.survey.util.common.LoggerUtil
import com.zoho.survey.util.custom.PreferenceManager
import org.json.JSONObject

object SessionHelper {

    fun checkCurrentAppVersion(activity: Activity, onVersionUpdated: () -> Unit) {
        // onVersionUpdated runs only if checkConnection invokes its callback; no version is read
        // here.
        ConnectionChecker(activity).checkConnection { onVersionUpdated() }
    }

    fun checkUserLocale(onLocaleFetched: (String) -> Unit, onLocaleFetchFailed: () -> Unit) {
        val requestManager = ApiRequestSender()
        // Sends a GET with request code 1003 and tag localeCheck; results arrive on the callback
        // object below, not as a return value.
        requestManager.sendRequest(
            Request.Method.GET, 1003,
            UrlBuilder.INSTANCE.checkUserLocaleUrl,
            "localeCheck", null, null,
            object : SurveyRequestCallbacks {
                // With no network, only a toast is shown and neither caller callback fires, so the
                // caller hears nothing back.
                override fun onNoNetworkFound(requestTag: String) {
                    ToastHelper.showToast(R.string.no_network)
                }

                override fun onApiCallSuccess(requestTag: String, response: Any) {
                    // A response that is not a JSONObject is dropped, again without calling either
                    // callback.
                    if (response is JSONObject) {
                        LoggerUtil.logLargeMsg("UserLocale", response.toString())
                        // A missing languageCode becomes en, so an empty object {} yields en. The
                        // callback runs before the code is stored, so reading PreferenceStore
                        // inside it still returns the old value.
                        onLocaleFetched(response.optString("languageCode", "en"))
                        PreferenceStore.setLocaleAndLanguage(response.optString("languageCode", "en"))
                    }
                }

                override fun onApiCallFailure(requestTag: String, isUnKnownError: Boolean, errorMessage: String) {
                    // On failure, the last stored locale is reused; onLocaleFetchFailed runs only
                    // when no locale has been stored.
                    if (PreferenceStore.getLocaleAndLanguage() == null) {
                        onLocaleFetchFailed()
                    } else {
                        onLocaleFetched(PreferenceStore.getLocaleAndLanguage())
                    }
                }

                // This is left empty, so this path also calls neither callback.
                override fun onShowOfflineData(requestTag: String) {}
            })
    }

    /**
     * Written as an extension so the dialogs attach to this activity's window. When offline, it
     * shows an alert and stops; when online, only the yes button starts logOutAndRemoveUser.
     */
    fun Activity.logout() {
        try {
            val appDelegate = ZSurveyDelegate.getInstance()
            if (NetworkChecker.isConnected(appDelegate)) {
                ViewUtils.showConfirmDialog(this, appDelegate.resources.getString(R.string.logout), appDelegate.resources.getString(R.string.are_you_sure_logout), appDelegate.resources.getString(R.string.alert_yes), appDelegate.resources.getString(R.string.alert_no), { dialog, _ ->
                    logOutAndRemoveUser()
                    dialog.dismiss()
                }, null)
            } else {
                ViewUtils.showAlert(this, appDelegate.resources.getString(R.string.no_network), appDelegate.resources.getString(R.string.please_try_again), appDelegate.resources.getString(R.string.alert_ok), null)
            }
        } catch (e: WindowManager.BadTokenException) {
            LoggerUtil.logException(e)
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }

    fun logOutAndRemoveUser() {
        try {
            // On success, encryption is turned off and reset and authenticated logs are cleared,
            // all before local data is wiped. On failure, only a toast is shown and the session
            // stays as it was.
            ZSurveyDelegate.getContext().logOutAndRemoveUser(object : IamLogoutListener {
                override fun onLogOutSuccess() {
                    EncryptionHelper.setEncryptedPortal(false)
                    EncryptionHelper.reset()
                    LogCleaner.clearAuthenticatedLogs(ZSurveyDelegate.getInstance())
                    clearDataAndLogout()
                }

                override fun onLogOutFailed() {
                    ToastHelper.showToast(R.string.please_try_again)
                }
            })
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }

    fun clearDataAndLogout() {
        try {
            // Offline data is kept across logout; everything else in preferences is cleared before
            // the session is reset.
            PreferenceManager.clearPrefExceptOfflineData()
            ZSurveyDelegate.getInstance().resetSession()
            val intent = Intent(ZSurveyDelegate.getInstance(), TourActivity::class.java)
            intent.putExtra("action", "logOut")
            // NEW_TASK allows the start from a non-activity context; CLEAR_TASK finishes the
            // existing task, so Back cannot return to earlier screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            ZSurveyDelegate.getInstance().startActivity(intent)
            ToastHelper.showToastText("Logged Out Successfully")
        } catch (e: Exception) {
            LoggerUtil.logException(e)
        }
    }
}
