package com.zoho.payload.encryptor

import android.content.Context
import android.content.pm.PackageManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import com.zoho.payload.encryptor.model.ZCryptConfig
import com.zoho.payload.encryptor.util.PrefHelper

import io.ktor.util.encodeBase64

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Key
import java.security.UnrecoverableEntryException
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.spec.RSAKeyGenParameterSpec
import java.util.concurrent.TimeUnit

/**
 * KeyStoreHelper is responsible for managing the keys and the keystore
 * It provides methods to generate the keystore, generate the key pair, delete the key pair, and retrieve the public and private keys
 * The private key is kept in a keystore file in the app's private storage
 */
internal object KeyStoreHelper {
    var futureTime : Long = 0
    /**
     * Checks if a file with the given name exists in the application's file list.
     * @param context The application context.
     * @param fileName The name of the file to look for.
     * @return `true` if the file exists, `false` otherwise.
     */
      private fun isFileExists(context: Context, fileName:String):Boolean{
          // fileList lists the names in the app's files directory, and the comparison is an exact,
          // case-sensitive match.
          context.fileList().run {
              forEach {
                  if (it == fileName) {
                      return true
                  }
              }
          }

        return false
      }

    /**
     * Gets or generates the key pair and stores the resulting public key in preferences.
     *
     * @param context The application context used to access the application's file list.
     * @param config The configuration object containing details such as the keystore tag and client public key tag.
     */
    @Throws(Exception::class)
    private fun checkAndGenerate(context: Context,config: ZCryptConfig){
        var pubKey = checkAndGenerateKeyPair(context,config)
        // checkAndGenerateKeyPair only returns non-null values or throws, so this assertion holds.
        PrefHelper.storeKey(context,config.clientPublicKeyTag, pubKey!!)
    }

    /**
     * Checks if the key pair exists in the file system and is not expired.
     * If the key pair doesn't exist or is expired, a new key pair is generated
     * and the private key is stored in the keystore file.
     * Otherwise the public key is read from encrypted preferences.
     * @param context The application context used for accessing file storage and KeyStore.
     * @param zCryptConfig The configuration object containing key tags and other necessary setup data.
     * @return The public key as a string, either retrieved from preferences or generated newly.
     */
     @Throws(Exception::class)
     fun checkAndGenerateKeyPair(context: Context,zCryptConfig: ZCryptConfig):String?{
       val pubKey:String
        val keyStore : KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
       Log.e("INITIALIZE","IS_FILE_EXIST${isFileExists(context,zCryptConfig.keystoreTag)}")
       // A missing keystore file or an expired key both lead to a fresh pair. checkIfExpired also
       // reports true when the stored expiry is blank, so a missing expiry forces regeneration
       // too.
       if(!isFileExists(context,zCryptConfig.keystoreTag) || checkIfExpired(context,zCryptConfig)) {
           Log.e("INITIALIZE","IS_FILE_EXIST false")
           // Loading with a null stream creates an empty keystore for the new entry to go into.
           keyStore.load(null)
           pubKey =  generateKeyPair(context,zCryptConfig.keystoreTag,keyStore)
       }else{
           val keystore = context.openFileInput(zCryptConfig.keystoreTag)
           // The file is read with no password, the same way generateKeyPair writes it.
           keystore.use { keyStore.load(it, null) }
           Log.e("INITIALIZE","FILE_LOADING$keyStore")
           val key = keyStore.getKey(IAMConstants.PRIVATE_KEY_NAME,null)
           // If the file exists but has no entry under the alias, a new pair is generated and the
           // file is overwritten.
           if(key==null){
                 Log.e("INITIALIZE","ks null$keyStore")
               pubKey =  generateKeyPair(context,zCryptConfig.keystoreTag,keyStore)
           }
           else{
               Log.e("INITIALIZE","ks valid$keyStore")
               // Throws NullPointerException if the file still holds a key but the public key
               // preference is gone.
               pubKey = getPublicKey(context,zCryptConfig.clientPublicKeyTag)!!
           }
       }
         return pubKey
    }

    /**
     * Generates an RSA key pair, stores the private key in the given keystore and writes the keystore to a file.
     * The public key is returned encoded in Base64 format.
     *
     * @param context The application context used for accessing storage.
     * @param pubName The name of the file to store the keystore in.
     * @param ks The keystore instance used for storing the private key.
     * @return The public key as a Base64-encoded string.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun generateKeyPair(context: Context,pubName:String, ks: KeyStore):String{
        Log.e("INITIALIZE","key pair generating")
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA)
        generator.initialize(2048)
        val kp = generator.generateKeyPair()
        // The private key is stored with a null password. Its chain is the single-entry array from
        // getCertificateChain, which holds the app's signing certificate.
        ks.setKeyEntry(IAMConstants.PRIVATE_KEY_NAME,kp.private, null, getCertificateChain(context))
        Log.e("INITIALIZE","private key stored")
        // Base64.DEFAULT breaks lines every 76 characters. Removing "\n" turns the result into a
        // single-line string.
        val encodedBytes: ByteArray = Base64.encode(kp.public.encoded, Base64.DEFAULT)
      var publicKey =  String(encodedBytes,Charsets.UTF_8).replace("\n","")
            .replace(" ","+")
        // MODE_PRIVATE replaces any existing file with this name, so the old keystore is lost.
        val keystoreOutputStream: FileOutputStream = context.openFileOutput(pubName, Context.MODE_PRIVATE)
        keystoreOutputStream.use { ks.store(it, null) }
        Log.e("INITIALIZE","public key stored ")
        return publicKey
    }

    /**
     * Retrieves the certificate chain of the app by fetching the signing certificate
     * from the package manager.
     * @param appcontext The application context used to access the package manager.
     * @return An array with a single entry holding the signing certificate, or null if it could not be read.
     */
    private  fun getCertificateChain(appcontext :Context):Array<Certificate?>{
        val certificates = arrayOfNulls<Certificate>(1)
         try {
             // Only the first signer is used. Any failure leaves the single entry null, but the
             // returned array itself is never null.
             certificates[0] = CertificateFactory.getInstance("X509")
                 .generateCertificate(ByteArrayInputStream(appcontext.packageManager
                     .getPackageInfo(appcontext.packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray()))
         }catch (e:Exception){

         }
        return certificates
    }

    /**
     * Retrieves the private key from the keystore file.
     *
     * @param context The application context used to open the keystore file.
     * @param keyStoreTag The name of the keystore file.
     * @return The private key stored in the keystore.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class, CertificateException::class)
    fun getPrivateKey(context:Context,keyStoreTag:String): Key {
        val inputStream =  context.openFileInput(keyStoreTag)
        Log.e("INITIALIZE", "getPrivateKey$inputStream")
        val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        Log.e("INITIALIZE", "getPrivateKeyStore $keyStore")
        // Throws if the file is missing. If the alias is absent, getKey returns null, and the
        // non-null return type turns that into a NullPointerException rather than a null result.
        inputStream.use { keyStore.load(it,  "".toCharArray()) }
        return keyStore.getKey(IAMConstants.PRIVATE_KEY_NAME,  "".toCharArray())
    }


    /**
     * Retrieves the stored public key from encrypted preferences.
     * This method retrieves a securely stored public key identified by the given `publicKeyTag`.
     *
     * @param context The application context required to access encrypted preferences.
     * @param publicKeyTag The tag used to identify the stored public key.
     */

    fun getPublicKey(context:Context,publicKeyTag:String):String?{
            var key = EncryptedSharedPref().loadSecureData(context,publicKeyTag)
            return key
    }

    /**
     * Deletes the stored key pair by removing the keystore file and clearing encrypted shared preferences.
     * This method ensures that sensitive cryptographic keys are deleted when necessary.
     * @param context The application context used to access the file system and shared preferences.
     * @param zCryptConfig The configuration object containing the keystore tag used to locate the keystore file.
     */
     fun deleteKeyPair(context:Context, zCryptConfig:ZCryptConfig) {
        // Once the file is gone, the next checkAndGenerateKeyPair call generates a new pair.
        val file= File(context.filesDir,zCryptConfig.keystoreTag)
        if(file.exists()){
            file.delete()
        }
        try {
            // Only KeyStoreException is caught here. Any other failure from clearData propagates
            // after the file has already been deleted.
            EncryptedSharedPref().clearData(context)
        }catch (e: KeyStoreException){
            e.printStackTrace()
        }
    }

    /**
     * Checks if the key pair has expired by comparing the creation date of the key with the current time.
     * @param context The application context used for file access and secure data retrieval.
     * @param config The configuration containing details like the keystore tag.
     * @return `true` if the key has expired or the keystore file or stored expiry is missing, `false` otherwise.
     */
     @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
     fun checkIfExpired(context: Context,config: ZCryptConfig): Boolean {
        // The expiry is stored as a count of seconds, measured from when the key entry was
        // created.
        val epoch = EncryptedSharedPref().loadSecureData(context,IAMConstants.client_expiry)
        Log.e("filechecker",":${isFileExists(context,config.keystoreTag)}--${!epoch.isNullOrBlank()}")
        // Both the keystore file and a non-blank expiry are required. Without them the key counts
        // as expired.
        if(isFileExists(context,config.keystoreTag) && !epoch.isNullOrBlank()) {
            val fileStream = context.openFileInput(config.keystoreTag)
            val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            fileStream.use { keyStore.load(it, "".toCharArray()) }
            // This is null if the alias is absent, which makes the .time read below throw.
            val creationTime = keyStore.getCreationDate(IAMConstants.PRIVATE_KEY_NAME)
            // toLong throws NumberFormatException for non-numeric text. For example, "86400" gives
            // 86,400,000 ms, so the key expires one day after creation.
            val expiryInMilliSeconds =
                TimeUnit.SECONDS.toMillis(EncryptedSharedPref().loadSecureData(
                    context,
                    IAMConstants.client_expiry
                )?.toLong()!!)

            val expiryDate = creationTime.time + expiryInMilliSeconds
            val currTime = System.currentTimeMillis()
            // The comparison is strict, so at exactly expiryDate the key is still valid.
            return currTime > expiryDate
        }else{
            return true
        }

    }


    /**
     * Checks if a key entry exists in the Android Keystore for the given alias.
     * If the entry is not found, it generates a new key pair.
     * @param alias The alias for the key pair in the keystore.
     * @return The encoded public key as a Base64 string.
     */
    @Throws(IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class, CertificateException::class)
    private fun checkAndGenerate(alias :String):String{
        val ks : KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null);
        // A null entry, or any entry that is not a private key entry, leads to a new pair under
        // the same alias.
        if(ks.getEntry(alias,null) !is KeyStore.PrivateKeyEntry){
            return generateKeyPair(alias)
        }else{
            val publicKey = ks.getCertificate(alias).publicKey.encoded
            return publicKey.encodeBase64()
        }
    }

    /**
     * Retrieves the private key associated with the given alias from the Android Keystore.
     * @param alias The alias associated with the private key.
     * @return The private key associated with the alias.
     */
    //Get private key from AndroidKeyStore
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class, CertificateException::class)
    private fun getPrivateKey(alias: String):PrivateKey{
        val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        val key = ks.getKey(alias, null)
        // A missing alias gives a null key, so this cast throws instead of returning null.
        val privateKey: PrivateKey = key as PrivateKey
        return privateKey
    }

    /**
     * Retrieves the public key associated with the given alias from the Android Keystore.
     * @param alias The alias of the key entry in the keystore.
     * @return The public key associated with the alias.
     */
    //Get public key from AndroidKeyStore
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun getPublicKey(alias: String):PublicKey{
        val ks: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        // getCertificate returns null for an unknown alias, which makes this line throw.
        val publicKey = ks.getCertificate(alias).publicKey
        return publicKey
    }

    /**
     * Generates a new RSA key pair and stores it in the Android Keystore.
     * The public key is returned in Base64 encoded format.
     * @param alias The alias for the key in the keystore.
     * @return The public key in Base64 encoded format.
     */
    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    private fun generateKeyPair(alias: String):String{
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        val spec = RSAKeyGenParameterSpec(2048,RSAKeyGenParameterSpec.F4)
        val parameterSpec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
        ).apply {
           // Callers must encrypt and decrypt with OAEP and SHA-256 or SHA-512. Other paddings or
           // digests are rejected for this key. No user authentication is needed to use it.
           setKeySize(2048)
               .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
               .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
               .setUserAuthenticationRequired(false)
       }.build()

        // Generating through the AndroidKeyStore provider stores the pair under alias as a side
        // effect. Only the public key is returned.
        generator.initialize(parameterSpec)
        val client_public_key = generator.generateKeyPair().public
        return client_public_key.encoded.encodeBase64()
    }

    /**
     * Deletes the key pair associated with the given alias from the Android Keystore.
     * This ensures the key pair is removed if it exists in the KeyStore.
     * @param alias The alias of the key pair to delete.
     */
    //Delete key-pair
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun deleteKeyPair(alias: String){
        val ks : KeyStore = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        try {
            ks.deleteEntry(alias)
        }catch (e: KeyStoreException){
            e.printStackTrace()
        }
    }
}
