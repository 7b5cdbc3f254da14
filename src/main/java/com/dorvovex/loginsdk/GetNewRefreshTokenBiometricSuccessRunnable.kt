package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

/**
 * Runnable to be run when biometric dialog returns success
 *
 * @property success the argument given to this runnable
 */
internal class GetNewRefreshTokenBiometricSuccessRunnable(private val success: GetNewRefreshTokenBiometricSuccess): Runnable {
  /**
   * Sets the token before storing the account, then notifies with the response that
   * TokenConverter built from the last token response.
   */
  override fun run() {
    LoginSDK.biometricLoginActive = success.isBiometricActive
    LoginSDK.accessToken = success.userAccount.authToken
    LoginDataStorageManager.store(success.activity, success.userAccount)
    success.activity.notifyParent(LoginSDK.response)
  }
}
