package com.zoho.survey.activity.survey

import java.util.UUID
import kotlin.jvm.JvmStatic

class WAFEncryptionConstants {
    companion object {

        const val showBuildId: String = "com.zoho.survey.offline"

        /**
         * Random by default; used in the tags for the key pair of the WAF encryption instance.
         */
        var portalId: String = UUID.randomUUID().toString()
        /**
         * Replaces the portal id and drops the cached crypt wrapper instance.
         */
        @JvmStatic
        fun updatePortalId(newPortalId: String) {
            portalId = newPortalId
            // The next getInstance call then builds a new wrapper, so a different baseUrl can take
            // effect.
            ZIAMCryptWrapper.clearInstance()
        }

        const val wafPublicKeyIdSuffix: String = "clientpublickeytag"
        const val wafPrivateKeyIdSuffix: String = "keystoretag"
        const val wafServerPublicKeyIdSuffix : String = "serverPublickeyTag"
        /**
         * These are the map keys under which encryptPayLoadWithRequestBody puts the query string
         * and the JSON body.
         */
        @JvmStatic
        var QUERY_STRING: String  = "queryString"
        @JvmStatic
        var REQUEST_BODY: String  = "requestBody"
        @JvmStatic
        val WAF_ENCRYPTION_ID  = "waf-encryption-id"

        /**
         * With portalId "123" the prefix is "com.zoho.survey.offline.123.", so the public key tag
         * is "com.zoho.survey.offline.123.clientpublickeytag".
         */
        val wafKeyTagPrefix: String
            get() = "${showBuildId}.${portalId}."

        /**
         * Get the public key tag for the WAF encryption instance.
         *
         * @return The public key tag for the WAF encryption instance.
         */
        val wafPublicKeyTag: String get() = wafKeyTagPrefix + wafPublicKeyIdSuffix

        /**
         * Get the private key tag for the WAF encryption instance.
         *
         * @return The private key tag for the WAF encryption instance.
         */
        val wafPrivateKeyTag: String get() = wafKeyTagPrefix + wafPrivateKeyIdSuffix

        /**
         * Get the server public key tag for the WAF encryption instance.
         *
         * @return The server public key tag for the WAF encryption instance.
         */
        val wafServerPublicKeyTag: String get() = wafKeyTagPrefix + wafServerPublicKeyIdSuffix

        /**
         * Get the EncryptionSP key chain for the WAF encryption instance.
         *
         * @return The EncryptionSP key chain for the WAF encryption instance.
         */
        val wafEncryptionKeyChain: String get() = "${showBuildId}.encryptionid.${portalId}"


    }
}
