package debug

import android.util.Log

/**
 * Debug messages to logcat, written only once enable() has been called.
 */
object DebugLog {
    var isEnabled = false
        private set

    fun enable() {
        isEnabled = true
    }

    fun log(tag: String, message: String) {
        if (isEnabled) {
            Log.d(tag, message)
        }
    }
}
