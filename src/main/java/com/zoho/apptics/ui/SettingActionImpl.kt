/*
 * Implements SettingAction for the settings screen: consent is read and written through
 * TrackingSettings, logger enablement through AppticsRuntime's log store, and session data comes
 * from AppticsModule.
 */
package com.zoho.apptics.ui

import com.zoho.apptics.core.AppticsModule
import runtime.AppticsRuntime
import settings.SettingAction
import tracking.ConsentState
import tracking.TrackingSettings

internal class SettingActionImpl : SettingAction {
    override fun getSessionCount(): Int = AppticsModule.sessionCount
    /**
     * A module counts as registered when AppticsModule reports a version for its type; a null
     * version means it is absent.
     */
    override fun isLoggerModuleRegistered(): Boolean = AppticsModule.getModuleVersion(AppticsModule.ModuleType.LOGGER) != null
    override fun setConsentState(trackingState: ConsentState) {
        TrackingSettings.setTrackingState(trackingState)
    }

    override fun getConsentState(): ConsentState {
        return TrackingSettings.getTrackingState()
    }

    override fun isLoggerEnabled(): Boolean = AppticsRuntime.getLogStore().isEnabled()

    override fun setLoggerEnabled(state: Boolean) {
        AppticsRuntime.getLogStore().setEnabled(state)
    }

    override fun isCrashTrackerRegistered(): Boolean = AppticsModule.getModuleVersion(AppticsModule.ModuleType.CRASH_TRACKER) != null

    /**
     * Outside the SettingAction overrides; reads the flag from AppticsRuntime's crash settings.
     */
    fun isCrashFlagEnabled(): Boolean {
        return AppticsRuntime.getCrashSettings().isFlagEnabled()
    }

}
