package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

/**
 * The case when the Biometric dialog returned success
 *
 * @property activity the LoginActivity
 * @property isBiometricActive whether biometric login is active
 * @property isBiometricAskAgain whether to ask again on next time
 * @property userAccount the user account to use
 */
internal class GetNewRefreshTokenDefaultSuccess(val activity: LoginActivity, val isBiometricActive: Boolean?, val isBiometricAskAgain: Boolean?, val userAccount: UserAccount): () -> Unit {
  /**
   * Posts to the UI thread, so flag updates, storage and notifyParent run there whatever thread
   * invokes this.
   */
  override fun invoke() {
    activity.runOnUiThread(GetNewRefreshTokenDefaultSuccessRunnable(this))
  }
}
