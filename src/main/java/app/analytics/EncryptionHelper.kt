package app.analytics

import android.content.Context
import java.net.URL

/**
 * Payload encryption of the survey API for portals that ask for it (portal flag
 * "encryptedPortal"): one helper per API host, keyed by SecurityTokens' portal id.
 *
 * The maker's payload-encryption library is not part of this build, so while a portal asks for
 * encryption no encrypted token, payload or plain text can be produced: the operations below give
 * null and the request is not sent.
 */
class EncryptionHelper(context: Context, val baseUrl: String) {

    private val appContext: Context = context.applicationContext

    /** An encrypted query string: the token that replaces the query and its key header. */
    class TokenResult(private val token: String?, private val header: String?) {
        fun getToken(): String? = token
        fun getHeader(): String? = header
    }

    /** An encrypted request: the encrypted query and body by parameter name, and their key. */
    class ServerResponse(private val params: Map<String, String>, private val encryptionKey: String) {
        fun getParams(): Map<String, String> = params
        fun getEncryptionKey(): String = encryptionKey
    }

    fun getTokenResult(params: String?): TokenResult? = null

    fun encrypt(query: String?, body: String?): ServerResponse? = null

    fun decrypt(data: ByteArray, encryptionKey: String?): ByteArray? = null

    /** Id of the key exchange with the server; none without the encryption library. */
    fun getWafId(): String? = null

    fun getEncryptionId(): String? = getWafId()

    companion object {
        private var instance: EncryptionHelper? = null

        /** Whether the selected portal asks for payload encryption. */
        @JvmStatic
        var isEnabled = false

        @JvmStatic
        fun setEncryptedPortal(encrypted: Boolean) {
            isEnabled = encrypted
        }

        /** The host of the URL, which names the helper; "" when the URL does not parse. */
        @JvmStatic
        fun getKey(url: String): String {
            return try {
                URL(url).host
            } catch (e: Exception) {
                ""
            }
        }

        @JvmStatic
        fun getKeyFromUrl(url: String): String = getKey(url)

        /** The helper for the host, made once and kept until reset. */
        @JvmStatic
        fun create(context: Context, key: String): EncryptionHelper {
            val current = instance
            if (current != null && current.baseUrl == key) {
                return current
            }
            return EncryptionHelper(context, key).also { instance = it }
        }

        /** Drops the helper, for instance when another portal is selected. */
        @JvmStatic
        fun reset() {
            instance = null
        }
    }
}
