/*
 * A no-argument callback that posts a StepUpBiometricSuccessRunnable, carrying the nullable
 * biometric flag and the account, to the activity's UI thread.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class StepUpBiometricSuccess(
        private val activity: LoginActivity,
        private val isBiometricActive: Boolean?,
        private val userAccount: UserAccount
) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(StepUpBiometricSuccessRunnable(activity, isBiometricActive, userAccount))
    }
}
