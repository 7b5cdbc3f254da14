package com.dorvovex.loginsdk

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginBiometricErrorRunnable(
    val owner: SettingsCaseLoginBiometricErrorHandler,
    private val errorCode: Int
) : Runnable {
    /**
     * This runs on the UI thread, which the Toast requires.
     */
    override fun run() {
        // Error codes reported by the biometric prompt
        when (errorCode) {
            // Listed codes only log, and any other code also shows a toast.
            BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> {
                Log.i("LoginActivity", "biometrics canceled by user")
            }
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_TIMEOUT -> {
                Log.i("LoginActivity", "biometrics canceled because of user error")
            }
            BiometricPrompt.ERROR_CANCELED -> {
                Log.i("LoginActivity", "biometrics canceled")
            }
            else -> {
                Log.i("LoginActivity", "biometrics canceled by system")
                Toast.makeText(
                    owner.owner.owner,
                    owner.owner.owner.getString(R.string.sdk_biometric_prompt_canceled_by_system),
                    Toast.LENGTH_SHORT
                ).show()
                // Treat biometrics as unsupported by the system from now on
                LoginSDK.systemSupportsBiometrics = false
            }
        }

        // Every code, listed or not, ends the same way: biometrics off, cookies cleared, then
        // dismissed.
        LoginSDK.biometricLoginActive = false
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginBiometricErrorCallback(this))
    }
}
