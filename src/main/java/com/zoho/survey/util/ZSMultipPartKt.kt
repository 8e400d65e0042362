package com.zoho.survey.util

import com.android.volley.VolleyError
import kotlinx.coroutines.CancellableContinuation

// Leaves the continuation untouched.
internal fun <T> CancellableContinuation<in T>.resume(value: VolleyError) {
}
