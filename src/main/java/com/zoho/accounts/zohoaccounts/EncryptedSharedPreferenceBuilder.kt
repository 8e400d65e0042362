/*
 * Supplies one cached SharedPreferences encrypted with an AES256-GCM master key, and the typed
 * getters and setters all go through build(). The encrypted file is created on first use; each
 * failed creation is logged, the file is deleted and creation is retried. Once creation has failed
 * three times, an enc_pref_failed flag is written to the plain stored preferences, and from then
 * on build() returns those plain preferences instead.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File

internal class EncryptedSharedPreferenceBuilder(private val context: Context) {

    private var encryptedSharedPreferences: SharedPreferences? = null
    /**
     * The count belongs to this instance and is never reset, so the three-failure limit applies to
     * this object only.
     */
    private var failureCounter = 0

    fun getFromEncryptedStoredPref(key: String, defaultValue: String): String? {
        return build().getString(key, defaultValue)
    }

    fun setIntoEncryptedStoredPref(key: String, value: String) {
        build().edit().putString(key, value).apply()
    }

    fun getFromEncryptedStoredPref(key: String, defaultValue: Boolean): Boolean {
        return build().getBoolean(key, defaultValue)
    }

    fun setIntoEncryptedStoredPref(key: String, value: Boolean) {
        build().edit().putBoolean(key, value).apply()
    }


    private fun clearSharedPreferences() {
        build().edit().clear().apply()
    }

    private fun createPreference(): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            getPreferenceName(),
            getMasterKey(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // After three failed attempts, fall back to the plain stored preferences
    private fun createSharedPreferences(): SharedPreferences {
        // Three throws in a row raise the counter to 1, 2 and 3, so the fourth call lands here,
        // and the stored flag makes the fallback last.
        return if (failureCounter >= 3) {
            PreferenceHelper.setBooleanIntoStoredPref(context, "enc_pref_failed", true)
            PreferenceHelper.getStoredPref(context)
        } else {
            try {
                createPreference()
            } catch (ex: Exception) {
                failureCounter++
                LogUtil.sendLogs(ex, context)
                // The retry starts from an empty file, so any values already stored are lost.
                deleteSharedPreferences()
                createSharedPreferences()
            }
        }
    }

    private fun deleteSharedPreferences() {
        try {
            val prefsDir = File(context.filesDir.parent + "/shared_prefs")
            val prefsFile = File(prefsDir, "${getPreferenceName()}.xml")
            prefsFile.delete()
        } catch (ex: Exception) {
            LogUtil.sendLogs(ex, context)
            // This throw escapes the retry loop, so build() throws instead of falling back.
            throw RuntimeException("Failed to delete SharedPreferences: ${ex.message}", ex)
        }
    }

    private fun getMasterKey(): MasterKey {
        return MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    }

    private fun getPreferenceName(): String {
        return context.getString(R.string.Encrypted_shared_preference)
    }

    fun build(): SharedPreferences {
        // The flag is checked on every call, so once it is set it takes precedence over an
        // encrypted instance that is already cached.
        if (PreferenceHelper.getBooleanFromStoredPref(context, "enc_pref_failed")) {
            return PreferenceHelper.getStoredPref(context)
        }
        if (encryptedSharedPreferences == null) {
            encryptedSharedPreferences = createSharedPreferences()
        }
        return encryptedSharedPreferences!!
    }

    fun removeFromEncryptedStoredPref(key: String) {
        build().edit().remove(key).apply()
    }
}
