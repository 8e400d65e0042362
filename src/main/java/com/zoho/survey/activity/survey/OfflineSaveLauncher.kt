/*
 * Runs OfflinePageSaver on the IO dispatcher so its blocking downloads and file writes stay off
 * the caller's thread.
 */
package com.zoho.survey.activity.survey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OfflineSaveLauncher(
    private val activity: ZSLiveFormActivity,
    private val pageHtml: String
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        OfflinePageSaver(activity, pageHtml)()
    }
}
