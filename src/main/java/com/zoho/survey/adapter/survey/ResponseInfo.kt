package com.zoho.survey.adapter.survey

data class ResponseInfo(
    val position: Int,
    val optionIndex: Int
) {
    /**
     * Declared in the body, so mutable and ignored by equals, hashCode and copy.
     */
    var postionIndex: Int = position
    var optIndex: Int = optionIndex

    /** The names app/ui adapters read: the chosen option's action code and the row's index. */
    val action: Int get() = optionIndex
    val responseIndex: Int get() = position
}
