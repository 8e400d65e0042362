/*
 * Shows the offlineSaved string as a long toast over the given activity; OfflinePageSaver calls it
 * on the Main dispatcher.
 */
package com.zoho.survey.activity.survey

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import res.StringIds

internal class OfflineSaveToast(private val activity: ZSLiveFormActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, StringIds.offlineSaved, Toast.LENGTH_LONG).show()
    }
}
