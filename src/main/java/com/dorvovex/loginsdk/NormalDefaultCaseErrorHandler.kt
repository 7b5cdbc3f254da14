/*
 * Forwards a biometric prompt error code to NormalDefaultCaseErrorRunnable on the UI thread, which
 * clears stored accounts before notifying the parent.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class NormalDefaultCaseErrorHandler(
    val activity: LoginActivity,
    val userAccount: UserAccount
): (Int) -> Unit {

    override fun invoke(errorCode: Int) {
        activity.runOnUiThread(
            NormalDefaultCaseErrorRunnable(
                this,
                errorCode
            )
        )
    }
}
