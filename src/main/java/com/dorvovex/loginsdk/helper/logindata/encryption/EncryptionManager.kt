/*
 * Picks the cipher implementation by API level: API 23 (M) and up uses the keystore AES-GCM
 * managers, older versions use oldEncryptionManager. A token can only be read back by the path
 * that wrote it.
 */
package com.dorvovex.loginsdk.helper.logindata.encryption

import android.content.Context
import android.os.Build
import javax.crypto.AEADBadTagException

internal object EncryptionManager {
    /**
     * Created once with the object and shared by every call.
     */
    private val oldEncryptionManager = Android1EncryptionManager()
    private val newEncrypter = Android23EncryptionManager()
    private val newDecryptor = Android23DecryptionManager()

    internal fun encryptPassword(password: String, context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newEncrypter.encrypt(context, password)
        } else {
            oldEncryptionManager.encrypt(password, context)
        }
    }

    /**
     * On API 23+, a wrong key or altered token fails in doFinal; a token without exactly one '|'
     * throws IllegalArgumentException instead.
     */
    @Throws(AEADBadTagException::class)
    internal fun decryptPassword(cipherText: String, context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newDecryptor.decrypt(context, cipherText)
        } else {
            oldEncryptionManager.decrypt(cipherText, context)
        }
    }
}
