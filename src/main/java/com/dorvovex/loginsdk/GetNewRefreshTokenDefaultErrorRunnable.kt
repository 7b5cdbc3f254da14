package com.dorvovex.loginsdk

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt

/**
 * Runs on the UI thread when the biometric prompt fails during refresh. Every error code ends the
 * same way: biometric login is turned off, the account's token is set, and the parent is notified.
 * Unlike the normal error paths, stored accounts are kept.
 */
internal class GetNewRefreshTokenDefaultErrorRunnable(
    private val outer: GetNewRefreshTokenDefaultErrorHandler,
    private val errorCode: Int): Runnable {

    override fun run() {
        // handle possible errors
        when (errorCode) {
            // case user canceled biometrics prompt
            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                // The negative button and a user cancel log the same message; lockout and timeout
                // also share one.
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
                // Only codes not listed above get here. The toast needs the activity as context,
                // and systemSupportsBiometrics stays false after this.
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
        // set the access token in SDK
        LoginSDK.accessToken = outer.userAccount.authToken
        //notify parent
        outer.activity.notifyParent(LoginSDK.response)
    }
}
