package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.util.Base64
import com.dorvovex.loginsdk.R
import java.io.IOException
import java.math.BigInteger
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * deals with the password encryption for the Android version 1.
 */
class Android1EncryptionManager {

    /**
     * Created lazily and cached by getKeyStore.
     */
    private var keyStore: KeyStore? = null

    private val rsaCrypto = RsaCrypto()

    private val secureRandom = SecureRandom()

    companion object {
        private const val AndroidKeyStore = "AndroidKeyStore"
        private const val AES_MODE = "AES/GCM/NoPadding"
        private const val ENCRYPTED_KEY = "pwd-encryption-key"
        // GCM authentication tag length in bits. Encrypt and decrypt must use the same value.
        private const val TAG_LENGTH_BIT = 128 // must be one of {128, 120, 112, 104, 96}
    }

    /**
     * returns the shared preferences name.
     */
    private fun getSharedPrefsName(context: Context): String {
        // the package name is part of the name of the password_crypto file.
        return "pwdcrypto-" + context.getString(R.string.sdk_package_name)
    }

    /**
     * creates and returns a keystore
     *
     * Synchronized so concurrent callers create and load the keystore only once. load(null) must
     * run before the AndroidKeyStore can be used.
     */
    @Synchronized
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    private fun getKeyStore(): KeyStore {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(AndroidKeyStore).also { it.load(null) }
        }
        return keyStore!!
    }

    /**
     * creates a random AES key.
     *
     * @return an aesKey in the form of a byte array.
     */
    private fun createAesKey(): ByteArray {
        // 32 random bytes give an AES-256 key.
        val keyBytes = ByteArray(32)
        secureRandom.nextBytes(keyBytes)
        return keyBytes
    }

    /**
     * encrypts and stores the AES key together with the initial-vector.
     *
     * @param context the context.
     * @param aesKeyBytes the previously created AES key that is needed to encrypt the password.
     * @param initialVector the encryption vector needed to encrypt and decrypt the password.
     */
    @Throws(Exception::class)
    private fun storeAesKeyWithIV(context: Context, aesKeyBytes: ByteArray, initialVector: ByteArray) {
        val pref = context.getSharedPreferences(getSharedPrefsName(context), Context.MODE_PRIVATE)
        // Stored as base64(RSA(key)) + "|" + base64(RSA(iv)), without line wraps. "|" is not in
        // the Base64 alphabet, so the split on reading is unambiguous.
        val keyStore = getKeyStore()

        // encrypting both binary arrays
        val encryptedKeyBase64 = Base64.encodeToString(rsaCrypto.encryptRsa(keyStore, aesKeyBytes), Base64.NO_WRAP) + "|" + Base64.encodeToString(rsaCrypto.encryptRsa(keyStore, initialVector), Base64.NO_WRAP)
        val edit = pref.edit()
        edit.putString(ENCRYPTED_KEY, encryptedKeyBase64)

        // commit() writes synchronously, so the key is stored before it is used.
        edit.commit()
    }

    /**
     * decrypts the key and IV that will be used to encrypt and decrypt the users password.
     */
    @Throws(Exception::class)
    private fun getAesKeyWithIV(context: Context): Pair<Key, ByteArray> {
        val sharedPreference = context.getSharedPreferences(getSharedPrefsName(context), Context.MODE_PRIVATE)
        // A missing entry throws IllegalStateException. encrypt relies on this type to detect
        // first use and create the keys.
        val encryptionKey = sharedPreference.getString(ENCRYPTED_KEY, null) ?: throw IllegalStateException("No key present.")
        val splitted = encryptionKey.split("|")
        // Any other number of parts means the stored entry is unusable.
        if (splitted.count() != 2) {
            throw IllegalArgumentException("Invalid encrypted password format.")
        }
        val encryptedKey = Base64.decode(splitted[0], Base64.NO_WRAP)
        val encryptedIv = Base64.decode(splitted[1], Base64.NO_WRAP)

        // decrypting both binary arrays
        val keyStore = getKeyStore()
        val key = rsaCrypto.decryptRsa(keyStore, encryptedKey)
        val iv = rsaCrypto.decryptRsa(keyStore, encryptedIv)
        return Pair(SecretKeySpec(key, "AES"), iv)
    }

    /**
     * creates the initial-vector of random bytes needed for the encryption. AES-GCM uses 12
     * bytes. using SecureRandom().
     *
     * @return an initial-vector in the form of a byte array.
     */
    private fun createIV(): ByteArray {
        // 12 bytes, a 96-bit GCM nonce.
        val ivBytes = ByteArray(12)
        secureRandom.nextBytes(ivBytes)
        return ivBytes
    }

    /**
     * if the key was there and was reused, it will increase the initial vector.
     *
     * @param context the context.
     */
    @Throws(Exception::class)
    private fun getAesKeyWithIncrementedIV(context: Context): Pair<Key, ByteArray> {
        val (key, iv) = this.getAesKeyWithIV(context)

        // BigInteger.toByteArray may add a sign byte. For example, 7F FF … FF (12 bytes) plus 1
        // gives 00 80 00 … 00 (13 bytes), and dropping the leading byte restores 12 bytes.
        var newIv = BigInteger(iv).add(BigInteger.ONE).toByteArray()

        // in case that the added array content to have an index of 13.
        if (newIv.size > iv.size) {
            // drop all leading bytes.
            newIv = newIv.drop(newIv.size - iv.size).toByteArray()
        }

        // The new IV is persisted before it is used, so the next encryption with the same key
        // starts from it instead of repeating this one.
        this.storeAesKeyWithIV(context, key.encoded, newIv)

        return Pair(key, newIv)
    }

    /**
     * encrypts the password.
     *
     * @param password the clear text password.
     *
     * @return a Base64 string that is the Base64 encoded encrypted password.
     */
    internal fun encrypt(password: String, context: Context) : String {
        val (key, iv) =
            try {
                // When a key already exists it is reused with its stored IV incremented. Only
                // IllegalStateException leads to key creation; other exceptions propagate.
                getAesKeyWithIncrementedIV(context)
            }
            catch (keyNotCreatedExceptionError: IllegalStateException) {
                // no key present: create the key, then add it to the shared preferences.
                rsaCrypto.generateRsaKey(context)
                // generateRsaKey runs first because storeAesKeyWithIV encrypts the AES key and IV
                // through rsaCrypto with the keystore.
                this.storeAesKeyWithIV(context, this.createAesKey(), this.createIV())

                // get the key and IV
                getAesKeyWithIV(context)
            }

        // "BC" selects the provider by name. getInstance throws if no provider of that name is
        // registered.
        val cipher = Cipher.getInstance(AES_MODE, "BC")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BIT, iv))
        // UTF-8 is used on both sides, so non-ASCII passwords round-trip.
        val passwordBytes = password.toByteArray(charset("UTF-8"))
        val ciphertext = cipher.doFinal(passwordBytes)
        // The output is the ciphertext with the 16-byte (128-bit) tag appended. The IV is not
        // included and is read from preferences on decrypt.
        return Base64.encodeToString(ciphertext, Base64.NO_WRAP)
    }

    /**
     * decrypts the password.
     *
     * @param cipherText a Base64 string that is the Base64 encoded encrypted password.
     *
     * @return a clear text password.
     */
    internal fun decrypt(cipherText: String, context: Context): String {
        // The currently stored IV is used, which is the one from the latest encrypt. A ciphertext
        // made with an earlier IV fails the tag check.
        val (key, iv) = this.getAesKeyWithIV(context)
        val encryptedText = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(AES_MODE, "BC")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BIT, iv))
        // doFinal verifies the GCM tag and throws AEADBadTagException on a mismatch, which load
        // handles by clearing the account.
        val password = cipher.doFinal(encryptedText)
        return String(password, charset("UTF-8"))
    }
}
