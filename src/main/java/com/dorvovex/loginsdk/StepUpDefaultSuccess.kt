/*
 * A no-argument callback that posts a StepUpDefaultSuccessRunnable for the account to the
 * activity's UI thread.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class StepUpDefaultSuccess(
        private val activity: LoginActivity,
        private val userAccount: UserAccount
) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(StepUpDefaultSuccessRunnable(activity, userAccount))
    }
}
