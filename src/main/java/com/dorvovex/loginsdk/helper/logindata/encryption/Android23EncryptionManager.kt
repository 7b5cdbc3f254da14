/*
 * Encrypts a password with AES/GCM under the base class's keystore key and returns
 * "Base64(ciphertext)|Base64(iv)", the token decrypt expects.
 */
package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher

internal class Android23EncryptionManager : Android23CryptoManagerBase() {

    private fun getNewCipher(ctx: Context): Cipher {
        val key = getKey(ctx)
        val cipher = Cipher.getInstance(
            AES_MODE
        )
        // No IV is supplied, so the provider picks a fresh one, which must be read back from
        // cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher
    }

    internal fun encrypt(ctx: Context, password: String): String {
        val cipher = getNewCipher(ctx)
        // doFinal output carries the GCM tag appended to the ciphertext.
        val encodedPassword = Base64.encodeToString(cipher.doFinal(password.toByteArray()), Base64.NO_WRAP)
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        return "$encodedPassword|$iv"
    }
}
