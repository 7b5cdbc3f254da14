/*
 * Manages an RSA key pair in the Android Keystore under a fixed alias. generateRsaKey creates the
 * pair with a self-signed certificate, encryptRsa encrypts with that certificate's public key and
 * decryptRsa decrypts with the private key, both through cipher streams. Callers must generate the
 * pair first and pass an AndroidKeyStore instance that is already loaded; otherwise getEntry gives
 * null and the cast throws.
 */
package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.security.KeyPairGeneratorSpec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.math.BigInteger
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

internal class RsaCrypto {

    companion object {
        private const val AndroidKeyStore = "AndroidKeyStore"
        private const val KEY_ALIAS = "primary"
        private const val RSA_MODE = "RSA/ECB/PKCS1Padding"
    }

    internal fun generateRsaKey(context: Context) {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()

        // The certificate is valid for 30 years from now.
        end.add(Calendar.YEAR, 30)
        @Suppress("DEPRECATION")
        val spec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(KEY_ALIAS)
            .setSubject(X500Principal("CN=$KEY_ALIAS"))
            .setSerialNumber(BigInteger.TEN)
            .setStartDate(start.time)
            .setEndDate(end.time)
            .build()
        KeyPairGenerator.getInstance("RSA", AndroidKeyStore).apply {
            initialize(spec)
            // The result is discarded; the pair stays in the keystore and is fetched later by
            // alias.
            generateKeyPair()
        }
    }

    @Throws(Exception::class)
    internal fun encryptRsa(keyStore: KeyStore, secret: ByteArray): ByteArray {
        val privateKeyEntry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry

        // With PKCS#1 padding the secret must fit one RSA block, e.g. at most 245 bytes for a
        // 2048-bit key.
        val cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL")
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)

        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(outputStream, cipher)
        // The cipher output is only flushed on close, so read the bytes afterwards
        cipherOutputStream.use {
            it.write(secret)
        }
        // Read only after use has closed the stream and the final block has been written.
        return outputStream.toByteArray()
    }

    @Throws(Exception::class)
    internal fun decryptRsa(keyStore: KeyStore, encrypted: ByteArray): ByteArray {
        val privateKeyEntry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry

        val cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL")
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)

        // The cipher runs as bytes are pulled, so the decrypted data appears through read().
        val cipherInputStream = CipherInputStream(ByteArrayInputStream(encrypted), cipher)
        val bytes = ArrayList<Byte>()
        cipherInputStream.use {
            var nextByte = it.read()
            // read() returns -1 at end of stream, which ends the loop.
            while (nextByte != -1) {
                bytes.add(nextByte.toByte())
                nextByte = it.read()
            }
            // This returns from decryptRsa directly, and use still closes the stream on the way
            // out.
            return@decryptRsa bytes.toByteArray()
        }
    }
}
