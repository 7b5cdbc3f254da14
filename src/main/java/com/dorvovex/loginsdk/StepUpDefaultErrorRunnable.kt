/*
 * Runs on the UI thread and logs the reason a biometric prompt ended, chosen by error code. It
 * then clears the biometric flag, sets the access token from the account and notifies the
 * activity's parent with LoginSDK.response.
 */
package com.dorvovex.loginsdk

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import com.dorvovex.loginsdk.data.UserAccount

internal class StepUpDefaultErrorRunnable(
        private val activity: LoginActivity,
        private val userAccount: UserAccount,
        private val errorCode: Int
) : Runnable {
    override fun run() {
        when (errorCode) {
            BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> {
                Log.i("LoginActivity", "biometrics canceled by user")
            }
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_TIMEOUT -> {
                Log.i("LoginActivity", "biometrics canceled because of user error")
            }
            BiometricPrompt.ERROR_CANCELED -> Log.i("LoginActivity", "biometrics canceled")
            else -> {
                Log.i("LoginActivity", "biometrics canceled by system")
                Toast.makeText(activity, activity.getString(R.string.sdk_biometric_prompt_canceled_by_system), Toast.LENGTH_SHORT).show()
                LoginSDK.systemSupportsBiometrics = false
            }
        }

        // This tail runs whatever the code was, so the token is in place before LoginSDK.response
        // is read for notifyParent.
        LoginSDK.biometricLoginActive = false
        LoginSDK.accessToken = userAccount.authToken
        activity.notifyParent(LoginSDK.response)
    }
}
