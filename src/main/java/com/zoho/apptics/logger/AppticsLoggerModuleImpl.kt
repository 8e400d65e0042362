/*
 * Implements the logger module by passing log writes, flushing and the enabled flag straight to
 * the stats store from getStatsStore(). Session timeout and first-launch values are read from
 * AppticsModule's shared fields.
 */
package com.zoho.apptics.logger

import com.zoho.apptics.core.AppticsModule
import loggermodule.LoggerModule

internal object AppticsLoggerModuleImpl : AppticsModule() , LoggerModule{
    override fun getModule(): ModuleType = ModuleType.LOGGER
    override suspend fun log(logString: String) {
        getStatsStore().insertLog(logString)
    }

    override fun setLogEnabled(status: Boolean) {
        getStatsStore().setEnabled(status)
    }

    override fun isLogEnabled(): Boolean = getStatsStore().isEnabled()
    /**
     * Nothing runs at initialization; each call goes to the stats store directly.
     */
    override fun onInitialized() {

    }

    override fun getAnalyticsBridge(): Nothing? = null

    override fun getCrashBridge(): Nothing? = null

    override fun getUpdateBridge(): Nothing? = null


    override fun getSessionTimeout(): Long = AppticsModule.sessionTimeout

    override fun isFirstLaunch(): Boolean = AppticsModule.isFirstLaunch

    suspend fun flushLogs(){
        getStatsStore().flush()

    }
}
