/*
 * Mirrors a SettingAction's usage, crash and PII consent into LiveData fields for a settings
 * screen, and writes switch changes back as one ConsentState. The constructor seeds the switch and
 * visibility fields from settingAction, and applyConsentState maps a stored state onto the usage
 * and crash switches and the PII group. Each setter passes its switch value to n and then calls
 * saveConsent. saveConsent rebuilds the whole ConsentState from all three switches, hands it to
 * settingAction.saveConsent and refreshes the label and PII group visibility. The visibility
 * fields carry View.VISIBLE or View.GONE.
 */
package com.zoho.apptics.ui

import analytics.ConsentState
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import settings.SettingAction

class SettingViewModel(val settingAction: SettingAction) : ViewModel() {

    private val usageTracking: MutableLiveData<Boolean> = MutableLiveData()
    private val crashTracking: MutableLiveData<Boolean> = MutableLiveData()
    private val piiConsent: MutableLiveData<Boolean> = MutableLiveData()
    private val settingLabel: MutableLiveData<String> = MutableLiveData()
    private val usageGroupVisible: MutableLiveData<Int> = MutableLiveData()
    private val labelGroupVisible: MutableLiveData<Int> = MutableLiveData()
    private val piiGroupVisible: MutableLiveData<Int> = MutableLiveData()

    init {
        // For UNKNOWN or a null state, applyConsentState makes no calls, so this isUsageTracking
        // value is the only one usageTracking gets. For a known state, the next line follows it
        // with that state's own usage value.
        usageTracking.n(settingAction.isUsageTracking)
        applyConsentState(settingAction.consentState)
        // usageGroupVisible follows settingAction.isUsageTracking rather than the consent state,
        // and this class computes it only here.
        usageGroupVisible.n(usageVisibility())
        // This runs after applyConsentState, so piiConsent still gets a value when
        // updatePiiVisibility skipped it because piiAvailability is 0, or when the state is
        // NO_TRACKING or UNKNOWN.
        piiConsent.n(isPiiConsented())
        updateLabelVisibility()
    }

    fun getUsageTracking(): MutableLiveData<Boolean> {
        return usageTracking
    }

    fun getUsageGroupVisible(): MutableLiveData<Int> {
        return usageGroupVisible
    }

    fun usageVisibility(): Int {
        return if (settingAction.isUsageTracking) View.VISIBLE else View.GONE
    }

    fun getSettingLabel(): MutableLiveData<String> {
        return settingLabel
    }

    fun getLabelGroupVisible(): MutableLiveData<Int> {
        return labelGroupVisible
    }

    fun getCrashTracking(): MutableLiveData<Boolean> {
        return crashTracking
    }

    fun isPiiConsented(): Boolean {
        // Only the three WITH_PII states count as consent. NO_TRACKING and UNKNOWN give false,
        // like the WITHOUT_PII states.
        return when (settingAction.consentState) {
            ConsentState.USAGE_AND_CRASH_TRACKING_WITH_PII, ConsentState.ONLY_USAGE_TRACKING_WITH_PII, ConsentState.ONLY_CRASH_TRACKING_WITH_PII -> true
            ConsentState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, ConsentState.ONLY_USAGE_TRACKING_WITHOUT_PII, ConsentState.ONLY_CRASH_TRACKING_WITHOUT_PII, ConsentState.NO_TRACKING, ConsentState.UNKNOWN -> false
        }
    }

    fun getPiiConsent(): MutableLiveData<Boolean> {
        return piiConsent
    }

    fun getPiiGroupVisible(): MutableLiveData<Int> {
        return piiGroupVisible
    }

    /**
     * Requires usageTracking and piiConsent to hold values, or the !! calls throw
     * NullPointerException. crashTracking is unset while the stored state is UNKNOWN and then
     * counts as off. The switch-to-state pairing here matches applyConsentState, so a saved state
     * reloads to the same switch positions.
     */
    fun saveConsent() {
        // Example: usage on, crash false and PII on gives ONLY_USAGE_TRACKING_WITH_PII, while
        // usage off, crash null and PII off fall through to NO_TRACKING. The combined branch must
        // stay first, or usage plus crash would be stored as usage only.
        val consentState = when {
            usageTracking.value!! && crashTracking.value == true -> {
                if (piiConsent.value!!) ConsentState.USAGE_AND_CRASH_TRACKING_WITH_PII
                else ConsentState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
            }

            usageTracking.value!! -> {
                if (piiConsent.value!!) ConsentState.ONLY_USAGE_TRACKING_WITH_PII
                else ConsentState.ONLY_USAGE_TRACKING_WITHOUT_PII
            }

            crashTracking.value == true -> {
                if (piiConsent.value!!) ConsentState.ONLY_CRASH_TRACKING_WITH_PII
                else ConsentState.ONLY_CRASH_TRACKING_WITHOUT_PII
            }

            else -> ConsentState.NO_TRACKING
        }
        settingAction.saveConsent(consentState)
        // The label group is read from settingAction again after every save, so its visibility and
        // text follow whatever settingAction reports at that moment.
        updateLabelVisibility()
        // As in updatePiiVisibility, the PII group stays hidden while PII is not available.
        if (consentState == ConsentState.NO_TRACKING || settingAction.piiAvailability == 0) {
            piiGroupVisible.n(View.GONE)
        } else {
            piiGroupVisible.n(View.VISIBLE)
        }
    }

    /**
     * This keeps the same switch pairs as saveConsent. NO_TRACKING hides the PII group directly
     * instead of calling updatePiiVisibility, so piiConsent is left as it was, and UNKNOWN or null
     * change nothing.
     */
    fun applyConsentState(consentState: ConsentState?) {
        when (consentState) {
            ConsentState.USAGE_AND_CRASH_TRACKING_WITH_PII -> {
                usageTracking.n(true)
                crashTracking.n(true)
                updatePiiVisibility(true)
            }

            ConsentState.ONLY_USAGE_TRACKING_WITH_PII -> {
                usageTracking.n(true)
                crashTracking.n(false)
                updatePiiVisibility(true)
            }

            ConsentState.ONLY_CRASH_TRACKING_WITH_PII -> {
                usageTracking.n(false)
                crashTracking.n(true)
                updatePiiVisibility(true)
            }

            ConsentState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> {
                usageTracking.n(true)
                crashTracking.n(true)
                updatePiiVisibility(false)
            }

            ConsentState.ONLY_USAGE_TRACKING_WITHOUT_PII -> {
                usageTracking.n(true)
                crashTracking.n(false)
                updatePiiVisibility(false)
            }

            ConsentState.ONLY_CRASH_TRACKING_WITHOUT_PII -> {
                usageTracking.n(false)
                crashTracking.n(true)
                updatePiiVisibility(false)
            }

            ConsentState.NO_TRACKING -> {
                usageTracking.n(false)
                crashTracking.n(false)
                piiGroupVisible.n(View.GONE)
            }

            else -> {}
        }
    }

    /**
     * This goes straight to settingAction and touches neither the LiveData fields nor the stored
     * consent state.
     */
    fun setTrackingEnabled(state: Boolean) = settingAction.setTrackingEnabled(state)
    fun updateLabelVisibility() {
        // When the label is disabled, settingLabel is not cleared and keeps its last text; only
        // the group is hidden.
        if (settingAction.isLabelEnabled) {
            labelGroupVisible.n(View.VISIBLE)
            settingLabel.n(settingAction.label)
        } else {
            labelGroupVisible.n(View.GONE)
        }
    }

    fun updatePiiVisibility(withPII: Boolean) {
        // With piiAvailability 0, the group is hidden and withPII is dropped, so piiConsent keeps
        // whatever it had.
        if (settingAction.piiAvailability == 0) {
            piiGroupVisible.n(View.GONE)
        } else {
            piiGroupVisible.n(View.VISIBLE)
            piiConsent.n(withPII)
        }
    }

    fun setUsageTracking(state: Boolean) {
        // saveConsent runs after n and reads all three switches, so one toggle rebuilds and stores
        // the whole state. For example, turning usage off while crash is on and PII is off stores
        // ONLY_CRASH_TRACKING_WITHOUT_PII.
        usageTracking.n(state)
        saveConsent()
    }

    fun setCrashTracking(state: Boolean) {
        crashTracking.n(state)
        saveConsent()
    }

    fun setPiiConsent(state: Boolean) {
        piiConsent.n(state)
        saveConsent()
    }
}
