package com.zoho.apptics.ui

import androidx.lifecycle.Observer

/**
 * Adapts a Kotlin lambda to a LiveData Observer, calling it with each value.
 */
internal class LiveDataObserver<T>(val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }
}
