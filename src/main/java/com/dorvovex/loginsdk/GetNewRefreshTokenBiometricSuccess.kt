package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

/**
 * The case when the Biometric dialog returned success
 *
 * @property activity the LoginActivity
 * @property isBiometricActive whether biometric login is active
 * @property userAccount the user account to use
 */
internal class GetNewRefreshTokenBiometricSuccess(val activity: LoginActivity, val isBiometricActive: Boolean?, val userAccount: UserAccount): () -> Unit {
  /**
   * Posts to the UI thread, so storage and notifyParent run there whatever thread invokes this.
   */
  override fun invoke() {
    activity.runOnUiThread(GetNewRefreshTokenBiometricSuccessRunnable(this))
  }
}
