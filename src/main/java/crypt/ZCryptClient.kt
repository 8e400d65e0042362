/*
 * Starts encryption only after a key exchange, builds encrypted maps and headers, and decrypts
 * responses. fetchResponse calls HybridCipher.requestResponse only when KeyStoreHelper reports an
 * exchange is needed, and it limits exchanges to one at a time with a one-permit semaphore that
 * requestResponse releases. encryptMap and encryptHeader call fetchResponse first, then encrypt
 * with a new HybridCipher and attach its wrapped key material. fetchResponse, encryptMap and
 * encryptHeader refuse to run on the main thread, because the exchange blocks on network I/O.
 */
package crypt

import model.ApiResponse
import model.ClientConfig
import model.ErrorInfo
import android.content.Context
import android.os.Looper
import android.util.Base64
import java.util.concurrent.Semaphore

object ZCryptClient {
    private var initialized = false
    /**
     * The single permit is taken in fetchResponse and released either there or at the end of
     * HybridCipher.requestResponse.
     */
    private val semaphore = Semaphore(1)

    @Throws(CryptException::class)
    fun fetchResponse(context: Context,zCryptConfig: ClientConfig): ApiResponse {
        if (isMainThread()) {
            throw CryptException(ErrorCode.NETWORK_ON_MAIN_THREAD, null)
        }
        // The check is repeated after acquiring the permit. For example, threads A and B both see
        // true; A exchanges while B waits, then B sees false and releases the permit without
        // exchanging again.
        val keyGenerated: Boolean = KeyStoreHelper.isKeyExchangeRequired(context,zCryptConfig);
        if(keyGenerated){
            semaphore.acquire()
            // Checked again once the permit is held; the exchange releases it when done
            if (KeyStoreHelper.isKeyExchangeRequired(context,zCryptConfig)) {
                // Returns still holding the permit; requestResponse releases it.
                return HybridCipher(zCryptConfig).requestResponse(context, zCryptConfig.baseUrl, zCryptConfig.requestParams)
            }
            semaphore.release()
        }
        // When no exchange is needed, this built response carries code valid_client_public_key,
        // which isValidResponse accepts as success.
        return ApiResponse(
            errorInfo = ErrorInfo(ValidationCode.valid_client_public_key),
            response = null
        )
    }

    fun decrypt(
        context: Context,
        zCryptConfig: ClientConfig,
        byteArray: ByteArray,
        encryptedHeader: String?
    ): ByteArray {
        // A null header throws NullPointerException here, outside decryptInternal's try, so it is
        // not turned into a CryptException.
        return decryptInternal(context, zCryptConfig, byteArray, encryptedHeader!!)
    }



    private fun decryptInternal(
        context: Context,
        zCryptConfig: ClientConfig,
        cipherArray: ByteArray,
        encryptedHeader: String
    ): ByteArray {
        return try {
            val hybridCipher = HybridCipher(zCryptConfig)
            hybridCipher.decryptPayload(context, cipherArray, encryptedHeader)
        } catch (e: CryptException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptException(ErrorCode.DECRYPTION_ERROR, e)
        }
    }

    fun resetKey(context: Context,zCryptConfig: ClientConfig){
        KeyStoreHelper.resetKeys(context,zCryptConfig)
    }



    @Throws(CryptException::class)
    fun encryptMap(
        context: Context,
        zCryptConfig: ClientConfig,
        map: Map<String, Any>
    ): EncryptedMapResult {
        if (isMainThread()) {
            throw CryptException(ErrorCode.NETWORK_ON_MAIN_THREAD, null)
        }
        // An invalid exchange result is returned with a null map, so callers must check
        // encryptedMap.
        val apiResponse = fetchResponse(context, zCryptConfig)
        if (!isValidResponse(apiResponse)) {
            return EncryptedMapResult(encryptedMap = null, apiResponses = apiResponse)
        }
        val hybridCipher = HybridCipher(zCryptConfig)
        val encryptedMap: MutableMap<String, String> = LinkedHashMap()
        // Each value is encrypted separately: ByteArray as is, anything else through toString as
        // UTF-8. LinkedHashMap keeps the input order, and one wrapped header covers all values
        // because they share this instance's key and IV.
        for ((key, value) in map) {
            val encodedValue = if (value is ByteArray) {
                encodeBase64(hybridCipher.encryptPayload(value))
            } else {
                encodeBase64(hybridCipher.encryptPayload(value.toString().encodeToByteArray()))
            }
            encryptedMap[key] = encodedValue
        }
        val encryptedHeader = hybridCipher.wrapKeyMaterial(context)

        return EncryptedMapResult(
            encryptedMap = EncryptedBody(encryptedMap, encryptedHeader),
            apiResponses = apiResponse
        )
    }

    @Throws(CryptException::class)
    fun encryptHeader(
        context: Context,
        zCryptConfig: ClientConfig,
        header: String?
    ): EncryptedHeaderResult {
        if (isMainThread()) {
            throw CryptException(ErrorCode.NETWORK_ON_MAIN_THREAD, null)
        }
        val apiResponse = fetchResponse(context, zCryptConfig)
        if (!isValidResponse(apiResponse)) {
            return EncryptedHeaderResult(encryptedHeaders = null, apiResponse = apiResponse)
        }
        val hybridCipher = HybridCipher(zCryptConfig)
        // A null header gives an empty value, but the key material is still wrapped and returned.
        val value = header?.let {
            encodeBase64(hybridCipher.encryptPayload(it.toByteArray()))
        } ?: ""

        val encryptedHeader = hybridCipher.wrapKeyMaterial(context)

        return EncryptedHeaderResult(
            encryptedHeaders = EncryptedHeader(encodedValue = value, encryptedKeyMaterial = encryptedHeader),
            apiResponse = apiResponse
        )
    }

    fun encodeBase64(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    fun decodeBase64(base64: String): ByteArray {
        return Base64.decode(base64, Base64.NO_WRAP)
    }






    /**
     * Valid if the JSON has a non-empty server public key. If the JSON is present but lacks that
     * key, the result is false whatever errorInfo says. With no JSON, only the code
     * valid_client_public_key counts as valid.
     */
    private fun isValidResponse(response: ApiResponse): Boolean {
        val json = response.response
        if (json != null) {
            return !json.optString(PrefKeys.serverPublicKey).isNullOrEmpty()
        }
        return ValidationCode.valid_client_public_key == response.errorInfo?.code
    }

    fun isInitialized(): Boolean = initialized

    fun getSemaphore() = semaphore

    /**
     * True only when the calling thread is the main looper's thread.
     */
    private fun isMainThread(): Boolean {
        return Looper.getMainLooper().isCurrentThread
    }
}
