/*
 * Starts sign-in or sign-up through AccountHelper according to the intent's "action" extra, then
 * takes the session's zuid and moves on to the survey list or back to the calling activity.
 * onCreate binds the views and calls checkNetworkAndLogin, which shows an error with a retry group
 * when there is no network. AccountHelper reports back through the TokenCallback and
 * ReauthCallback methods. A received token leads to loginWithZuid and navigation. An error is
 * logged and then either finishes the screen or shows a toast and recreates the activity, which
 * runs onCreate and the whole flow again.
 */
package com.zoho.survey.activity.login

import res.AnimRes
import res.LayoutIds
import res.StringIds
import res.ViewIds
import com.zoho.survey.activity.BaseActivity
import helpers.SessionHelper
import account.AccountHelper
import account.ReauthCallback
import account.TokenCallback
import app.logging.CommonParams
import app.logging.LogUtils
import app.logging.NetworkChecker
import app.logging.PreferenceStore
import app.logging.SnackbarHelper
import app.logging.ToastHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.survey.ZSurveyDelegate
import com.zoho.survey.activity.survey.SurveyListActivity
import com.zoho.survey.customview.view.CustomTextView

class AuthenticationActivity : BaseActivity(), TokenCallback, ReauthCallback {
    private lateinit var retryGroup: Group
    private lateinit var errorText: CustomTextView
    private lateinit var mainContainer: ConstraintLayout
    private lateinit var progressBarLoading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAuthentication)
        retryGroup = findViewById(ViewIds.retryGroup)
        errorText = findViewById(ViewIds.errorText)
        mainContainer = findViewById(ViewIds.mainContainer)
        progressBarLoading = findViewById(ViewIds.progressBarLoading)
        checkNetworkAndLogin()
    }

    /**
     * INVISIBLE rather than GONE keeps the progress bar's space in the layout while the error and
     * retry group are shown.
     */
    private fun showError(errorMessage: String) {
        errorText.text = errorMessage
        retryGroup.setVisibility(View.VISIBLE)
        progressBarLoading.setVisibility(View.INVISIBLE)
    }

    /**
     * This restarts from the network test, so a retry also chooses between sign-up and login again
     * from the intent's action.
     */
    fun onRetryClicked(view: View) {
        checkNetworkAndLogin()
    }

    private fun showLoadingState() {
        retryGroup.setVisibility(View.GONE)
        progressBarLoading.setVisibility(View.VISIBLE)
    }

    private fun hideLoadingState() {
        retryGroup.setVisibility(View.GONE)
        progressBarLoading.setVisibility(View.INVISIBLE)
    }

    private fun checkNetworkAndLogin() {
        try {
            if (NetworkChecker.isNetworkAvailable(this)) {
                // The "action" extra is required. getStringExtra gives null when it is absent, the
                // !! throws, and the catch below only prints the trace, so no login starts and no
                // error is shown. Any action containing "signUp" opens the sign-up page; "login"
                // or anything else starts the login.
                if (getIntent().getStringExtra("action")!!.contains("signUp")) {
                    openSignUpPage()
                } else {
                    startIamLogin()
                }
            } else {
                val errorMessage = resources.getString(StringIds.noNetworkError)
                showError(errorMessage)
                SnackbarHelper.showDefaultSnackbar(this, mainContainer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The token argument is not read, because loginWithZuid fetches the session bundle from
     * AccountHelper itself. The params are tagged with the action and logged under the same
     * IamError and IamGroup names that onIamError uses.
     */
    override fun onIamTokenReceived(iamToken: IAMToken?) {
        val logParams = CommonParams.resetParams()!!
        logParams["IamAction"] = getIntent().getStringExtra("action")
        CommonParams.addUserAndDeviceParams("IamError", "IamGroup", logParams)
        loginWithZuid()
    }

    private fun startIamLogin() {
        try {
            // An existing session skips the login UI and goes straight to loginWithZuid.
            if (AccountHelper.isLoggedIn(this)) {
                loginWithZuid()
            } else {
                val headerMap = HashMap<String, String>()
                headerMap.put("hide_signup", "false")
                headerMap.put("logout", "true")
                // This activity is passed in three argument positions and implements both callback
                // interfaces, so AccountHelper has it as context and listener alike.
                AccountHelper.loginWithIam(this, this, headerMap, this)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun openSignUpPage() {
        // pass the context and the signup url
        try {
            // This is the same header map that startIamLogin builds.
            val headerMap = HashMap<String, String>()
            headerMap.put("hide_signup", "false")
            headerMap.put("logout", "true")
            AccountHelper.openSignUp(
                this,
                "https://signup.example/survey/signup.html?src=native_app",
                "https://signup-cn.example/survey/signup.html",
                headerMap, this
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun loginWithZuid() {
        try {
            val mBundle = AccountHelper.getSessionBundle(this)
            // With no session bundle nothing happens: there is no navigation and no error, and the
            // screen stays as it is.
            if (mBundle != null) {
                // The zuid is written to both ZSurveyDelegate.zuid and PreferenceStore before
                // navigation begins.
                ZSurveyDelegate.zuid = mBundle.getString("zuid")
                PreferenceStore.setUserId(mBundle.getString("zuid"))
                navigateToSurveyList()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun navigateToSurveyList() {
        try {
            if (getIntent() != null) {
                // shouldCallIntentBack returns the user to the activity that started this one,
                // forwarding all extras. getCallingActivity is null when this activity was not
                // started for a result; then nothing is started, but finish below still runs.
                if (getIntent().getBooleanExtra("shouldCallIntentBack", false)) {
                    val callingActivity = getCallingActivity()
                    if (callingActivity != null) {
                        val intent = Intent()
                        intent.component = callingActivity
                        intent.putExtras(getIntent())
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(
                        this,
                        SurveyListActivity::class.java
                    )
                    intent.putExtras(getIntent())
                    // finishAffinity clears the activities below this one that share its affinity
                    // before the survey list starts, so back from the list does not return to
                    // them.
                    finishAffinity()
                    startActivity(intent)
                    overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim)
                }
            } else {
                ToastHelper.showToast(StringIds.genericError)
            }
            // This runs after either branch and also after the toast for a null intent.
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToastText(resources.getString(StringIds.genericError))
            // On failure the activity is recreated, which repeats onCreate, the network check and
            // the login.
            recreate()
        }
    }

    override fun onIamError(iamErrorCodes: IAMErrorCodes?) {
        try {
            val logParams = CommonParams.resetParams()!!
            logParams["IamAction"] = getIntent().getStringExtra("action")
            // When no error code arrives, a localized unknown-error string is logged in its place.
            val errorCode = iamErrorCodes?.getDescription() ?: resources.getString(StringIds.unknownIamError)
            logParams["IamErrorCode"] = errorCode
            CommonParams.addUserAndDeviceParams("IamError", "IamGroup", logParams)
            if (iamErrorCodes != null) {
                // A description containing "User cancelled" closes the screen silently. Any other
                // error shows its description and restarts the flow through recreate.
                if (iamErrorCodes.getDescription().contains("User cancelled")) {
                    finish()
                } else {
                    ToastHelper.showToastText(iamErrorCodes.getDescription())
                    recreate()
                }
            } else {
                ToastHelper.showToastText(resources.getString(StringIds.genericError))
                recreate()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
            ToastHelper.showToastText(resources.getString(StringIds.genericError))
            recreate()
        }
    }

    override fun onIamRetry() {
        // The net effect is that the retry group is hidden and the progress bar shown. The hide
        // call first has no visible result, since the show call sets both views again.
        hideLoadingState()
        showLoadingState()
    }

    override fun onIamCancelled() {
        // Cancelling and dismissing the login both log out and remove the user through
        // SessionHelper.
        SessionHelper.logOutAndRemoveUser()
    }

    override fun onIamDismissed() {
        SessionHelper.logOutAndRemoveUser()
    }

    override fun showSessionNotice() {
        ToastHelper.showToast(StringIds.sessionNotice)
    }
}
