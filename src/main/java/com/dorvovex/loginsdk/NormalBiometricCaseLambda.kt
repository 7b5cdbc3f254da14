package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

//
// class extension for standard flow
//
internal class NormalBiometricCaseLambda(
    // enclosing class
    val activity: LoginActivity,
    // method parameter
    val isBiometricActive: Boolean?,
    // method parameter
    val userAccount: UserAccount
): () -> Unit {

    /**
     * isBiometricActive is nullable and is written unchanged into LoginSDK on the UI thread.
     */
    override fun invoke() {
        activity.runOnUiThread(
            NormalBiometricCaseRunnable(
                // enclosing class (LoginActivity)
                this
            )
        )
    }
}
