/*
 * Reverses Android23EncryptionManager's output: it splits a "ciphertext|iv" token, Base64-decodes
 * both parts and runs AES/GCM decryption with the base class's keystore key, returning the
 * plaintext as UTF-8.
 */
package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlin.text.Charsets

internal class Android23DecryptionManager : Android23CryptoManagerBase() {

    private fun getCipher(ctx: Context, iv: ByteArray): Cipher {
        val key = getKey(ctx)
        val cipher = Cipher.getInstance(
            AES_MODE
        )
        // The tag length and IV must equal those used at encryption; a wrong IV or key fails the
        // tag check in doFinal.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BIT, iv))
        return cipher
    }

    internal fun decrypt(ctx: Context, cipherText: String): String {
        val encryptedInfo = cipherText.split("|")
        // Base64 output never contains '|', so a well-formed token splits into exactly two parts.
        if (encryptedInfo.size != 2) throw IllegalArgumentException("Invalid encrypted password format.")
        val encryptedData = Base64.decode(encryptedInfo[0], Base64.NO_WRAP)
        val iv = Base64.decode(encryptedInfo[1], Base64.NO_WRAP)
        val decryptedData = getCipher(ctx, iv).doFinal(encryptedData)
        // Matches the encrypt side, whose toByteArray() defaults to UTF-8.
        return decryptedData.toString(Charsets.UTF_8)
    }
}
