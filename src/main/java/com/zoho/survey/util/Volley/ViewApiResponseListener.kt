package com.zoho.survey.util.Volley

/**
 * Every callback carries requestTag so that one shared listener can route each result to the
 * request that produced it. Only onApiCallSuccess, onNoNetWorkFound and onApiCallFailure must be
 * implemented. The other callbacks default to empty bodies, so those outcomes are ignored unless
 * overridden. apiResponse may be null.
 */
interface ViewApiResponseListener {

    /**
     * Called before the API call initiates.
     *
     * @param requestTag RequestedTag. To deliver the response to specific instance that sent that request.
     */
    fun onApiCallInitiated(requestTag: String) {}

    /**
     * OnApiCallSuccess, the response will go in this callback function according to its requestTag.
     *
     * @param requestTag RequestedTag. To deliver the response to specific instance that sent that request.
     * @param apiResponse The response. It be a String, JsonArray or JsonObject Type
     */
    fun onApiCallSuccess(requestTag: String, apiResponse: Any?)

    /**
     * If there is no NetWork Connectivity available. The caller and this function will be executed.
     *
     * @param requestTag requestedTag. To deliver the response to specific instance that sent that request.
     */
    fun onNoNetWorkFound(requestTag: String)

    /**
     * If the request, Called for the specific Object for any permission reason. This function will be called.
     *
     * @param requestTag requestedTag. To deliver the response to specific instance that sent that request.
     */
    fun onPermissionDenied(requestTag: String) {}

    /**
     * If the request, Called for the specific Object for still same event it called before. We should terminate the same and this function will get called.
     *
     * @param requestTag requestedTag. To deliver the response to specific instance that sent that request.
     */
    fun onApiCallTerminated(requestTag: String) {}

    /**
     * If the request, Called for has any issue with Internet Connectivity or Server Issue, This function will get called and description of the problem will be clear.
     */
    fun onApiCallFailure(requestTag: String, isUnKnownError: Boolean, errorMessage: String)

    /**
     * This will called when the feature is restricted for the user.
     */
    fun onFeatureRestricted(requestTag: String) {}

    /**
     * This will called if the Offline is ON and requestTag is having Offline Support
     */
    fun onShowOfflineData(requestTag: String) {}
}
