/*
 * Encrypts outgoing query strings, JSON bodies and multipart bodies, and decrypts server
 * responses, through ZIAMCryptLib. It builds the library config from the WAFEncryptionConstants
 * key tags, the base URL and the current portal id. One process-wide instance lives in the
 * companion object and is created lazily; clearInstance, called by updatePortalId and clearData,
 * drops it so the next getInstance builds a fresh one. After each encrypt call, any
 * waf-encryption-id in the handshake response is saved to EncryptedSharedPreferences named by the
 * portal's key chain, and getWafId reads it back. Library exceptions become null results.
 */
package com.zoho.survey.activity.survey

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.zoho.payload.encryptor.EncryptedData
import com.zoho.payload.encryptor.EncryptedDataMap
import com.zoho.payload.encryptor.EncryptedRequestBodyWithParams
import com.zoho.payload.encryptor.ZIAMCryptException
import com.zoho.payload.encryptor.ZIAMCryptLib
import com.zoho.payload.encryptor.model.HandshakeResponse
import com.zoho.payload.encryptor.model.ZCryptConfig
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import kotlin.jvm.JvmStatic
import okhttp3.MultipartBody
import org.json.JSONObject

/**
 * Wrapper around the ZIAMCryptLib payload encryption library.
 * The methods provided here either encrypt the payload or decrypt the response from the server.
 *
 * Currently supports only one configuration which is the host and the org.
 *
 * @param context application context.
 */
class ZIAMCryptWrapper(context: Context, val baseUrl: String) {
    /**
     * The application context is kept so the long-lived singleton holds no Activity. It is passed
     * to every library and preferences call.
     */
    private val appContext: Context = context.applicationContext

    companion object {

        @Volatile
        private var instance: ZIAMCryptWrapper? = null

        @JvmStatic
        fun getHost(url : String) : String{
            try {
                val parsedUrl = URL(url)
                val host = parsedUrl.host
                return "https://$host"
            } catch (e: MalformedURLException) {
                return "".also { println("Invalid URL: ${e.message}") }
            }
        }

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads from
         * both creating an instance. Later calls return the existing instance whatever baseUrl
         * they pass, until clearInstance runs.
         */
        @JvmStatic
        fun getInstance(context: Context, baseUrl: String) : ZIAMCryptWrapper{
            return instance ?: synchronized(this) {
                println("From instance com.zoho.survey.offline")
                instance ?: ZIAMCryptWrapper(context.applicationContext, baseUrl).also { instance = it }
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }

        @JvmStatic
        var isEncryptionEnabled = false
            get() = field
            set(value) {
                field = value
            }

        val encryptionEnabledStatus get() = isEncryptionEnabled

    }

    /**
     * Rebuilt on every access, so the key tags and the org_id entry always reflect the current
     * portalId.
     */
    val cryptConfig: ZCryptConfig get() {
        val org = WAFEncryptionConstants.portalId
       return ZCryptConfig(
            WAFEncryptionConstants.wafPrivateKeyTag,
            WAFEncryptionConstants.wafPublicKeyTag,
            WAFEncryptionConstants.wafServerPublicKeyTag,
            baseUrl,
            "org",
            hashMapOf("org_id" to org)
        )
    }

    /**
     * Stores any WAF id from the handshake before returning the encrypted data. It returns null if
     * the library throws ZIAMCryptException.
     */
    fun encryptQueryString(params: String?): EncryptedData? {
        try {
            val handshakeResponse =  ZIAMCryptLib.encryptPayload(appContext, cryptConfig, params)
            checkAndSaveWafKey(handshakeResponse.handshake)
            return handshakeResponse.encryptedData
        } catch (e:ZIAMCryptException) {
            return null
        }
    }

    /**
         * @param params The query string to encrypt.
         * @param multipartBody The multipart data that needs to be sent to the server.
         * @return [EncryptedRequestBodyWithParams]
     */
    @Throws(IOException::class)
    fun encryptPayLoadWithMultiPartBody(params : String?, multipartBody : MultipartBody) : EncryptedRequestBodyWithParams? {
        // Only ZIAMCryptException is caught and turned into null; an IOException or any other
        // exception reaches the caller.
        try {
            val handshakeResponse = ZIAMCryptLib.encryptMultiPartDataWithParams(appContext, cryptConfig, params, multipartBody)
            checkAndSaveWafKey(handshakeResponse.handshake)
            return handshakeResponse.encryptedData
        } catch (e : ZIAMCryptException) {
        }
        return null
    }

    fun encryptPayLoadWithRequestBody(params: String?, jsonString : String) : EncryptedDataMap? {
        try {
            // The query string and JSON body travel together in one map under the queryString and
            // requestBody keys. A null params becomes an empty string.
            val map = HashMap<String, Any>()
            map[WAFEncryptionConstants.QUERY_STRING] = params ?: ""
            map[WAFEncryptionConstants.REQUEST_BODY] = jsonString

            val handshakeResponse = ZIAMCryptLib.encryptPayload(appContext, cryptConfig, map as Map<String, Any>);
            checkAndSaveWafKey(handshakeResponse.handshake)
            return handshakeResponse.encryptedData
        } catch (e : ZIAMCryptException) {
        }
        return null
    }

    private fun checkAndSaveWafKey(handShake: HandshakeResponse?) {
        // Nothing is saved if the handshake, its response or the id is absent. optString yields an
        // empty string for a missing key, and the blank check filters that out.
        handShake?.response?.optString(WAFEncryptionConstants.WAF_ENCRYPTION_ID)
            ?.let { uId ->
                if (uId.isNotBlank()) {
                    // The master key scheme and preference file name must match those in getWafId,
                    // or the saved id cannot be read back.
                    val key = MasterKey.Builder(appContext)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()
                    val encSharedPref = EncryptedSharedPreferences.create(
                        appContext,
                        WAFEncryptionConstants.wafEncryptionKeyChain,
                        key,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )

                    with (encSharedPref.edit()) {
                        putString(WAFEncryptionConstants.WAF_ENCRYPTION_ID, handShake.response?.optString(WAFEncryptionConstants.WAF_ENCRYPTION_ID))
                        apply()
                        apply()
                    }
                }
        }
    }

    /**
     * Returns the id saved for the current portal's key chain, or null if no handshake has
     * supplied one yet.
     */
    fun getWafId(): String? {
        val key = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        val encSharedPref = EncryptedSharedPreferences.create(
            appContext,
            WAFEncryptionConstants.wafEncryptionKeyChain,
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        return encSharedPref.getString(WAFEncryptionConstants.WAF_ENCRYPTION_ID,  null)
    }


    /**
     * The response bytes are read as base64 text, decoded, then decrypted together with the
     * encrypted header. It returns null if the library throws ZIAMCryptException.
     */
    fun decryptData(encryptedData: ByteArray, encryptedHeader: String): ByteArray? {
        try {
            val decodedData = ZIAMCryptLib.decodeBase64(String(encryptedData))
            return ZIAMCryptLib.decryptData(appContext, cryptConfig, decodedData, encryptedHeader)
        } catch (e:ZIAMCryptException) {
            return null
        }
    }

    /**
     * The singleton is dropped only after the key pair is deleted; if deletion throws, the current
     * instance stays in place.
     */
    fun clearData() {
        try {
            ZIAMCryptLib.deleteKeyPair(appContext, cryptConfig)
            clearInstance()
        } catch (e:ZIAMCryptException) {

        }
    }

}
