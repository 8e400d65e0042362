package com.zoho.apptics.crash

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.zoho.apptics.core.AppticsModule
import crashreport.AnalyticsBridge
import crashreport.CrashJsonBuilder
import crashreport.CrashReportProvider
import logging.DebugLogger
import org.json.JSONObject
import storage.CrashCache

/**
 * [AppticsCrashTracker] is the [AppticsModule] for crash tracking. On Android 11
 * (API level 30) and above it also checks the application exit info for an ANR
 * when the module is initialized.
 */
internal object AppticsCrashTracker : AppticsModule() {


    /**
     * Flag indicating whether crash tracking is enabled.
     */
    var crashTrackingEnabled = false

    private var autoTrackingEnabled = true

    /**
     * Cached crash JSON.
     * Read under [lock2] for thread safety.
     */
    @JvmField
    var cachedJson : JSONObject ?=null
    private val lock2 = Any()


    /**
     * The cache is built the first time cache is read, not when this object loads.
     */
    private val cacheLazy = lazy { createCrashCache() }

    private var anrTrackingEnabled = true


    override fun getModule(): ModuleType = ModuleType.CRASH_TRACKER




    /**
     * Registers automatic crash tracking and, on Android 11 and above,
     * looks for an ANR in the application exit info.
     */
    override fun onInitialized() {
        trackAutomatically(autoTrackingEnabled)

        // ApplicationExitInfo exists only from API 30 (R), and this check also meets the
        // RequiresApi contract of captureAnrFromExitInfo.
        if (anrTrackingEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            captureAnrFromExitInfo()
        }
    }


    /**
     * Registers the crash handler from [CrashReportProvider] when automatic tracking is on.
     *
     */
    fun trackAutomatically(automaticCrashTrackingStatus: Boolean) {
        // When false, no handler is registered, and this method never unregisters one registered
        // earlier.
        if (automaticCrashTrackingStatus) {
            val crashBridge = CrashReportProvider.getCrashHandler()
            registerCrashHandler(crashBridge)
        }
    }

    fun isCrashTrackingEnabled() : Boolean {
        return crashTrackingEnabled
    }

    fun getCurrentActivityName() : String{
        // Gives an empty string when there is no activity or its class has no canonical name, for
        // example an anonymous class.
        return getActivity()?.javaClass?.canonicalName?:""
    }

    /**
     * Retrieves the cached crash JSON.
     * 
     * @return The cached [JSONObject], or null if none is cached.
     */
    fun getCachedJson() : JSONObject?{
        // Ensure thread-safe access to the cache
        synchronized(lock2){
            return  cachedJson
        }
    }

    private val cache by cacheLazy

    fun getCrashCache() : CrashCache {
        return cache
    }

    override fun getAnalyticsBridge(): AnalyticsBridge = CrashReportProvider.getAnalyticsBridge()

    /**
     * This module hands out no crash bridge here; its crash handler is registered through
     * trackAutomatically instead.
     */
    override fun getCrashBridge(): Nothing? {
        return null
    }

    override fun getUpdateBridge(): Nothing? {
        return null
    }

    /**
     * Checks the latest process exit and stores it when it was an ANR
     * (Application Not Responding).
     * 
     * This method is only functional on Android 11 (API level 30) and above as it 
     * relies on the [ApplicationExitInfo] API.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal fun captureAnrFromExitInfo() {

        DebugLogger.log("AppticsCrashTracker - ANR has been initialized.")

        // 1️⃣ Get ActivityManager
        val activityManager =
            getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // 2️⃣ Get last process exits (latest first)
        val exitReasons: List<ApplicationExitInfo> =
            activityManager.getHistoricalProcessExitReasons(
                getContext().packageName,
                /* pid */ 0,
                /* maxNumber */ 10
            )

        // With no recorded exit, such as on a first install, nothing is stored.
        if (exitReasons.isEmpty()) return

        // 3️⃣ Check latest exit
        val exitInfo = exitReasons[0]

        // 4️⃣ Only care about ANR
        if (exitInfo.reason != ApplicationExitInfo.REASON_ANR) {
            DebugLogger.log("AppticsCrash Tracker - No ANR found in ExitInfo.")
            return
        }

        // Convert to JSON
        val rootJsonObject = CrashJsonBuilder.fromExitInfo(
            exitInfo ,
            exitInfo.timestamp,
            exitInfo.description
        )

        // Log or process it
        if (rootJsonObject != null) {
            DebugLogger.log("AppticsCrash Tracker - ANR JSON: $rootJsonObject")
        } else {
            DebugLogger.log("AppticsCrash Tracker - ANR is not available from ApplicationExitInfo.")
            return
        }


        // The crash is stored with the exit's own timestamp in milliseconds, not the current time.
        getConfig().addCrash(rootJsonObject , exitInfo.timestamp)
        DebugLogger.log("AppticsCrashTracker - ANR captured.")
    }

    internal fun flushPending() {
        // This only schedules a stats sync and does not send anything before returning.
        scheduleStatsSync()
    }
}
