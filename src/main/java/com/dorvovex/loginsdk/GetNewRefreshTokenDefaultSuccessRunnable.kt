package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

/**
 * Runnable to be run when biometric dialog returns success
 *
 * @property success the argument given to this runnable
 */
internal class GetNewRefreshTokenDefaultSuccessRunnable(private val success: GetNewRefreshTokenDefaultSuccess): Runnable {

  /**
   * Same as the biometric case, but also keeps the ask-again choice. Both nullable flags are
   * copied as given, null included.
   */
  override fun run() {
    LoginSDK.biometricLoginActive = success.isBiometricActive
    LoginSDK.biometricsAskAgain = success.isBiometricAskAgain
    LoginSDK.accessToken = success.userAccount.authToken
    LoginDataStorageManager.store(success.activity, success.userAccount)
    success.activity.notifyParent(LoginSDK.response)
  }
}
