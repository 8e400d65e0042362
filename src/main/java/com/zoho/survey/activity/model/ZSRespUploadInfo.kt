package com.zoho.survey.activity.model

import com.zoho.survey.util.Callback.volley.ZSRespUploadListerner

/**
 * The listener is kept as callBack for as long as this object lives.
 */
class ZSRespUploadInfo(var uniqueId: String, var surveyId: String, callBackListener: ZSRespUploadListerner) {
    var callBack = callBackListener
}
