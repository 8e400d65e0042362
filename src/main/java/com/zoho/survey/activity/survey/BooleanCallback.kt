/*
 * Implements ResponseListener with an onResult that ignores the Boolean it receives.
 */
package com.zoho.survey.activity.survey

import callbacks.ResponseListener

class BooleanCallback : ResponseListener {
    override fun onResult(value: Boolean) {}
}
