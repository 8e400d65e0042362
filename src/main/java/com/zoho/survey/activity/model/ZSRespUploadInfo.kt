/*
 * Bundles two id strings with a ResponseListener, which is kept in the mutable callBack property.
 */
package com.zoho.survey.activity.model

import listener.ResponseListener

class ZSRespUploadInfo(var uniqueId: String, var surveyId: String, callBackListener: ResponseListener) {
    var callBack = callBackListener
}
