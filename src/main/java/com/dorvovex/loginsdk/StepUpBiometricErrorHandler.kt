/*
 * Takes an integer error code and hands it, with the account, to a StepUpBiometricErrorRunnable
 * that runs on the activity's UI thread.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class StepUpBiometricErrorHandler(
        private val activity: LoginActivity,
        private val userAccount: UserAccount
) : (Int) -> Unit {
    override fun invoke(errorCode: Int) {
        activity.runOnUiThread(StepUpBiometricErrorRunnable(activity, userAccount, errorCode))
    }
}
