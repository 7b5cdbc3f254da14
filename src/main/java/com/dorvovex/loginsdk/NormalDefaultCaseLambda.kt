package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

//
// class extension for standard flow
//
internal class NormalDefaultCaseLambda(
    // enclosing class
    val activity: LoginActivity,
    // method parameter
    val isBiometricActive: Boolean?,
    // method parameter
    val isBiometricAskAgain: Boolean?,
    // method parameter
    val userAccount: UserAccount
): () -> Unit {

    /**
     * Both nullable flags and the account are held until the runnable runs on the UI thread.
     */
    override fun invoke() {
        activity.runOnUiThread(
            NormalDefaultCaseRunnable(
                // enclosing class (LoginActivity)
                this
            )
        )
    }
}
