package com.dorvovex.loginsdk

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

/**
 * Every biometric error finishes the same way: biometric login off, all stored accounts removed,
 * the account's token still set, and the parent notified. Only the toast and the support flag
 * depend on the code.
 */
internal class NormalBiometricCaseErrorRunnable(
    private val outer: NormalBiometricCaseErrorHandler,
    private val errorCode: Int): Runnable {

    override fun run() {
        // handle possible errors
        when (errorCode) {
            // case user canceled biometrics prompt
            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                // User cancel and the negative button log identically; lockout and timeout also
                // share one message.
                Log.i("LoginActivity", "biometrics canceled by user")
            }
            // case user canceled biometrics prompt
            BiometricPrompt.ERROR_USER_CANCELED -> {
                Log.i("LoginActivity", "biometrics canceled by user")
            }
            // case user incorrectly authenticated too often
            BiometricPrompt.ERROR_LOCKOUT -> {
                Log.i("LoginActivity", "biometrics canceled because of user error")
            }
            // case biometrics prompt timed out
            BiometricPrompt.ERROR_TIMEOUT -> {
                Log.i("LoginActivity", "biometrics canceled because of user error")
            }
            // case biometrics prompt canceled
            BiometricPrompt.ERROR_CANCELED -> {
                Log.i("LoginActivity", "biometrics canceled")
            }
            // case other possible errors
            else -> {
                Log.i("LoginActivity", "biometrics canceled by system")
                // Unlisted codes count as system failures: the user sees a toast and
                // systemSupportsBiometrics is set to false.
                Toast.makeText(
                    outer.activity,
                    outer.activity.getString(R.string.sdk_biometric_prompt_canceled_by_system),
                    Toast.LENGTH_SHORT
                ).show()
                // mark biometrics as not supported by the system
                LoginSDK.systemSupportsBiometrics = false
            }
        }
        // always reset the biometric state in SDK
        LoginSDK.biometricLoginActive = false
        // always remove all accounts from storage
        LoginDataStorageManager.removeStoredAccounts(outer.activity)
        // set the access token in SDK
        LoginSDK.accessToken = outer.userAccount.authToken
        // notify parent
        outer.activity.notifyParent(LoginSDK.response)
    }
}
