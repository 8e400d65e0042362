package com.zoho.survey.util.Callback

/**
 * Common Callback for Dialog view Result or Action complete.
 * Returns the boolean status of completion along with the action tag.
 */
interface ZSPopUpListener {

    /**
     * actionTag lets one listener tell which popup action has completed.
     */
    fun onCompletion(status : Boolean, actionTag : String)
}
