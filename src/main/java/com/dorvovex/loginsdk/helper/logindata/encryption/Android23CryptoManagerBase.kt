/*
 * Keeps one AES-256-GCM key per signed app in the Android Keystore and hands it to subclasses
 * through getKey. The key's alias is a SHA-256 hash of a fixed prefix plus the app's first signing
 * certificate. getKey loads the keystore lazily via getStore, builds that alias with
 * createKeyHash, then returns the stored key or generates one under the alias. The companion's
 * TAG_LENGTH_BIT and AES_MODE are shared so the encrypting and decrypting subclasses build
 * matching ciphers.
 */
package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

internal abstract class Android23CryptoManagerBase {

    companion object {
        const val TAG_LENGTH_BIT = 128
        const val AES_MODE = "AES/GCM/NoPadding"

        private const val AndroidKeyStore = "AndroidKeyStore"
        private const val AES_KEY_SIZE = 256
        private const val KEY_ALIAS = "primary"
    }

    /**
     * Cached per instance, so each subclass instance loads its own store once and then reuses it.
     */
    private var keyStore: KeyStore? = null

    /**
     * Synchronized so concurrent first calls on one instance load the store once; load(null) must
     * run before the keystore can be queried.
     */
    @Synchronized
    private fun getStore(): KeyStore {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(AndroidKeyStore).apply {
                requireNotNull(this) { "AndroidKeyStore not available." }
                load(null)
            }
        }
        return keyStore!!
    }

    /**
     * The key is created and kept inside the keystore under keyHash, limited to GCM with no
     * padding, so callers' ciphers must use AES_MODE.
     */
    private fun generateAndStoreAesKey(keyHash: String): SecretKey =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore).run {
            init(
                KeyGenParameterSpec.Builder(
                    keyHash,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setKeySize(AES_KEY_SIZE)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            generateKey()
        }

    /**
     * A different signing certificate gives a different alias, so a fresh key is generated and
     * earlier ciphertext no longer decrypts.
     */
    protected fun getKey(ctx: Context): Key {
        val keyStore = getStore()
        val keyHash = createKeyHash(ctx)

        if (!keyStore.containsAlias(keyHash)) {
            return generateAndStoreAesKey(keyHash)
        }

        // Keystore entries here have no password, hence null.
        return keyStore.getKey(keyHash, null)
    }

    /**
     * With no signers the seed stays just KEY_ALIAS, and it is still hashed.
     */
    private fun createKeyHash(ctx: Context): String {
        // API 28 and up reads the signing history; older versions fall back to the deprecated
        // signatures array.
        val keyComponent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            ).signingInfo
            signingInfo.signingCertificateHistory
        } else {
            @Suppress("DEPRECATION")
            ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            ).signatures
        }
        var appSpecificKeySeed = KEY_ALIAS

        // Only the first entry feeds the seed; the log just reports how many were found.
        if (keyComponent.isNotEmpty()) {
            Log.i("LoginSDK", "Package signed with ${keyComponent.size} keys.")
            ByteArrayInputStream(keyComponent[0].toByteArray()).use {
                val certificate = CertificateFactory.getInstance("X509").generateCertificate(it)
                // The seed becomes the prefix followed by the Base64 of the DER-encoded
                // certificate.
                appSpecificKeySeed += Base64.encodeToString(certificate.encoded, Base64.NO_WRAP)
            }
        }
        val encodedHash = MessageDigest.getInstance("SHA-256")
            .digest(appSpecificKeySeed.toByteArray(Charset.defaultCharset()))
        // A 32-byte digest encodes to a 44-character alias, e.g. 11 Base64 groups of 4 characters.
        return Base64.encodeToString(encodedHash, Base64.NO_WRAP)
    }
}
