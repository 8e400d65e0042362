package listener

/**
 * Common Callback for Dialog view Result or Action complete.
 * Returns the boolean status of completion along with the action tag.
 */
interface ActionResultListener {

    /**
     * actionTag lets one listener tell which popup action has completed.
     */
    fun onActionResult(status : Boolean, actionTag : String)
}
