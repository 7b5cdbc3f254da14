package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

/**
 * Handler for biometrics dialog errors
 *
 * @property activity the LoginActivity
 * @property userAccount the user to use
 */
internal class GetNewRefreshTokenBiometricErrorHandler(val activity: LoginActivity, val userAccount: UserAccount): (Int)->Unit {
  /**
   * The BiometricPrompt error code is handled on the UI thread, since the runnable shows a Toast
   * and notifies the activity.
   */
  override fun invoke(errorCode: Int) {
    activity.runOnUiThread(GetNewRefreshTokenBiometricErrorRunnable(this, errorCode))
  }
}
