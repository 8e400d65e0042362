/*
 * Encrypts outgoing data with a random AES-256-GCM key and IV made once per instance, and decrypts
 * incoming data whose AES key and IV arrive RSA-OAEP-wrapped in a Base64 header. requestResponse
 * runs the key exchange: it creates a client key pair, sends its public key, and stores the server
 * public key and key reference that come back. wrapKeyMaterial reads that stored server key to
 * wrap this instance's key and IV, so an exchange must have succeeded first. The receiver can only
 * decrypt the output of encryptPayload with the header from wrapKeyMaterial on the same instance,
 * because each instance holds its own key material.
 */
package crypt

import model.ApiResponse
import model.ClientConfig
import network.ApiClient
import storage.PreferenceStore
import android.content.Context
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking

class HybridCipher(private val zCryptConfig: ClientConfig) {

    /**
     * ApiClient singleton; only requestResponse uses it, for exchangeKeys.
     */
    private val config = ApiClient.getInstance()
    /**
     * Fixed for the instance's lifetime: every encryptPayload call and the wrapped header use this
     * same 32-byte key and 12-byte IV.
     */
    private val keyMaterial = generateKeyMaterial()
    private val lock = ReentrantLock()

    fun decryptPayload(
        context: Context,
        cipherArray: ByteArray,
        encryptedHeader: String
    ): ByteArray {
        // GCM checks the 128-bit tag in doFinal, so altered ciphertext or a wrong key throws and
        // is reported as DECRYPTION_ERROR. A CryptException from unwrapping is rethrown as is, so
        // HEADER_DECRYPTION_ERROR is kept.
        return try {
            val (key, iv) = unwrapKeyMaterial(context, zCryptConfig, encryptedHeader)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, key, spec)
            cipher.doFinal(cipherArray)
        } catch (e: CryptException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptException(ErrorCode.DECRYPTION_ERROR, e)
        }
    }

    // The decrypted header holds a 32-byte AES key followed by a 12-byte IV.
    @Throws(CryptException::class)
    private fun unwrapKeyMaterial(
        context: Context,
        config: ClientConfig,
        encryptedHeader: String
    ): Pair<SecretKeySpec, ByteArray> {
        // If the decrypted header is shorter than 44 bytes, ByteBuffer.get throws
        // BufferUnderflowException, which decryptPayload turns into DECRYPTION_ERROR. Any bytes
        // after the 44th are ignored.
        val decrypted = decryptHeader(context, config, encryptedHeader)
        val buffer = ByteBuffer.wrap(decrypted)

        val keyBytes = ByteArray(32)
        buffer.get(keyBytes, 0, keyBytes.size)
        val key = SecretKeySpec(keyBytes, "AES")

        val iv = ByteArray(12)
        buffer.get(iv, 0, iv.size)

        return Pair(key, iv)
    }

    @Throws(CryptException::class)
    private fun decryptHeader(
        context: Context,
        config: ClientConfig,
        encryptedHeader: String
    ): ByteArray {
        try {
            val cipher =
                Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            // The explicit spec sets both the OAEP digest and MGF1 to SHA-256 and does not leave
            // MGF1 to the provider default. It must match the spec wrapKeyMaterial uses on the
            // sending side.
            val spec = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
            )
            cipher.init(
                Cipher.DECRYPT_MODE,
                KeyStoreHelper.getPrivateKey(context, config.privateKeyAlias),
                spec
            )

            // Any failure here, such as bad Base64, a missing keystore alias or a padding
            // mismatch, becomes HEADER_DECRYPTION_ERROR.
            val header = ZCryptClient.decodeBase64(encryptedHeader)
            return cipher.doFinal(header)
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptException(ErrorCode.HEADER_DECRYPTION_ERROR, e)
        }
    }

    /**
     * The result is Base64 of the RSA-encrypted 44 bytes, a 32-byte key followed by a 12-byte IV,
     * which is the layout unwrapKeyMaterial expects. If no server key has been stored, the !!
     * throws NullPointerException, and it is not wrapped in CryptException.
     */
    fun wrapKeyMaterial(context: Context): String {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        val spec = OAEPParameterSpec(
            "SHA-256",
            "MGF1",
            MGF1ParameterSpec.SHA256,
            PSource.PSpecified.DEFAULT
        )

        val helper = ContextHelper()
        val serverPubKey = helper.readString(context, zCryptConfig.serverPublicKeyPref)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            parsePublicKey(serverPubKey!!),
            spec
        )

        val concatenated = concat(keyMaterial.first, keyMaterial.second)

        val wrappedKeyMaterial = cipher.doFinal(concatenated)

        return ZCryptClient.encodeBase64(wrappedKeyMaterial)
    }


    /**
     * The output is the ciphertext followed by a 16-byte tag. For example, a 5-byte input gives 21
     * bytes.
     */
    fun encryptPayload(dataToBeEncrypted: ByteArray): ByteArray {
        val key = SecretKeySpec(keyMaterial.first, "AES")
        val spec = GCMParameterSpec(128, keyMaterial.second)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        cipher.init(Cipher.ENCRYPT_MODE, key, spec)

        return cipher.doFinal(dataToBeEncrypted)
    }


    private fun generateKeyMaterial(): Pair<ByteArray, ByteArray> {
        val random = SecureRandom()
        val keyBytes = ByteArray(32).apply { random.nextBytes(this) }
        val ivBytes = ByteArray(12).apply { random.nextBytes(this) }
        return Pair(keyBytes, ivBytes)
    }

    /**
     * Expects Base64 without line wraps of an X.509 SubjectPublicKeyInfo RSA key.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun parsePublicKey(publicKey: String): PublicKey {
        val keyBytes = ZCryptClient.decodeBase64(publicKey)
        val keySpec = X509EncodedKeySpec(keyBytes)
        return KeyFactory.getInstance("RSA").generatePublic(keySpec)
    }

    @Throws(CryptException::class)
    fun createKey(context: Context, config: ClientConfig): String {
        return try {
            val generated = KeyStoreHelper.generateKeyPair(context, config)
            val aliasKey = config.clientPublicKeyPref
            PreferenceStore.putString(context, aliasKey, generated!!)
            generated
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptException(ErrorCode.KEY_GENERATION_ERROR, e)
        }
    }

    /**
     * Puts a's bytes first, then b's. A 32-byte key and a 12-byte IV give one 44-byte array.
     */
    private fun concat(a: ByteArray, b: ByteArray): ByteArray {
        val buffer = ByteBuffer.allocate(a.size + b.size)
        buffer.put(a)
        buffer.put(b)
        return buffer.array()
    }

    /**
     * Called by fetchResponse while it holds the semaphore permit. It makes a new client key every
     * time, then blocks the calling thread until the exchange returns.
     */
    @Throws(CryptException::class)
    fun requestResponse(
        context: Context,
        baseURL: String,
        body: Map<String, Any>?
    ): ApiResponse {
        createKey(context, zCryptConfig)
        return runBlocking {
            val client = config
            val alias = ContextHelper().readString(context, zCryptConfig.clientPublicKeyPref)
            val response = client.exchangeKeys(
                baseURL,
                zCryptConfig.clientId,
                alias!!,
                body
            )

            // keyId holds the server public key string, read from PrefKeys.serverPublicKey. Both
            // preferences are written only when there is no error and that key is non-empty. In
            // every case the response is returned as received.
            val keyId = response.response?.optString(PrefKeys.serverPublicKey)
            if (response.errorInfo == null && keyId?.isNotEmpty() == true) {
                PreferenceStore.putString(context, PrefKeys.keyReference, response.response?.optString(PrefKeys.keyReference)!!)
                PreferenceStore.putString(context, zCryptConfig.serverPublicKeyPref, keyId)
            }
            // Releases the permit taken in ZCryptClient.fetchResponse
            ZCryptClient.getSemaphore().release()
            response
        }
    }


}
