package com.dorvovex.loginsdk

import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt

/**
 * The runnable to run when the biometric dialog returned an error
 *
 * @property handler the handler that received the error
 * @property errorCode the error code to handle
 */
internal class GetNewRefreshTokenBiometricErrorRunnable(private val handler: GetNewRefreshTokenBiometricErrorHandler, private val errorCode: Int) : Runnable {

  override fun run() {
    when (errorCode) {
      // User cancellations and user errors only log; biometrics stay enabled.
      BiometricPrompt.ERROR_NEGATIVE_BUTTON,
      BiometricPrompt.ERROR_USER_CANCELED -> {
        Log.i("LoginActivity", "biometrics canceled by user")
      }
      BiometricPrompt.ERROR_LOCKOUT,
      BiometricPrompt.ERROR_TIMEOUT -> {
        Log.i("LoginActivity", "biometrics canceled because of user error")
      }
      BiometricPrompt.ERROR_CANCELED -> {
        Log.i("LoginActivity", "biometrics canceled")
      }
      else -> {
        Log.i("LoginActivity", "biometrics canceled by system")
        Toast.makeText(handler.activity, handler.activity.getString(R.string.sdk_biometric_prompt_canceled_by_system), Toast.LENGTH_SHORT).show()
        LoginSDK.systemSupportsBiometrics = false
      }
    }
    // Every error path still completes login. Biometric login is turned off and the account's
    // token goes to the parent.
    LoginSDK.biometricLoginActive = false
    LoginSDK.accessToken = handler.userAccount.authToken
    handler.activity.notifyParent(LoginSDK.response)
  }

}
