/*
 * Adds two Lifecycle extensions. awaitStarted suspends a coroutine until the lifecycle reaches
 * STARTED. reattachObserver removes and then adds an observer, so it is registered once and is
 * again brought up to the current state.
 */
package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the lifecycle has reached at least the STARTED state.
suspend fun Lifecycle.awaitStarted() {
    if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
        return
    }
    var observer: DefaultLifecycleObserver? = null
    try {
        suspendCancellableCoroutine { continuation ->
            val stateObserver = object : DefaultLifecycleObserver {
                override fun onStart(owner: androidx.lifecycle.LifecycleOwner) {
                    continuation.resume(Unit)
                }
            }
            observer = stateObserver
            addObserver(stateObserver)
        }
    } finally {
        // Runs on resume and on cancellation, so the observer is not left registered after the
        // call ends.
        observer?.let { removeObserver(it) }
    }
}

fun Lifecycle.reattachObserver(observer: LifecycleObserver) {
    removeObserver(observer)
    addObserver(observer)
}
