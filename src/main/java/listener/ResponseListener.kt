package listener

/**
 * Callers learn only success or failure; the cause of a failure is never passed on.
 */
interface ResponseListener {

    /**
     * Triggered every time the upload completes.
     * @param status true for success, false for all failure cases.
     */
    fun onResult(status: Boolean)
}
