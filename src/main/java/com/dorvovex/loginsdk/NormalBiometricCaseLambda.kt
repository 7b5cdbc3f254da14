/*
 * On the UI thread, NormalBiometricCaseRunnable copies isBiometricActive and the token into
 * LoginSDK, stores userAccount, then notifies the parent.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class NormalBiometricCaseLambda(
    val activity: LoginActivity,
    val isBiometricActive: Boolean?,
    val userAccount: UserAccount
): () -> Unit {

    override fun invoke() {
        activity.runOnUiThread(
            NormalBiometricCaseRunnable(
                this
            )
        )
    }
}
