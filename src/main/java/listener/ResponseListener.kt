package listener

/**
 * Result of a background response upload (ZSurveyDelegate's upload queue and
 * SurveyResponseUploader): true on success, false for every failure.
 */
interface ResponseListener {
    fun onResult(success: Boolean)
}
