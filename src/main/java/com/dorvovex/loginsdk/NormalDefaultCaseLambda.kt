/*
 * On the UI thread, NormalDefaultCaseRunnable copies both biometric flags and the token into
 * LoginSDK, stores userAccount, then notifies the parent.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class NormalDefaultCaseLambda(
    val activity: LoginActivity,
    val isBiometricActive: Boolean?,
    val isBiometricAskAgain: Boolean?,
    val userAccount: UserAccount
): () -> Unit {

    override fun invoke() {
        activity.runOnUiThread(
            NormalDefaultCaseRunnable(
                this
            )
        )
    }
}
