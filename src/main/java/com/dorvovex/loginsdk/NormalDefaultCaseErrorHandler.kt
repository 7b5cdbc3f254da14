package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

//
// class extension for standard flow
//
internal class NormalDefaultCaseErrorHandler(
    // enclosing class
    val activity: LoginActivity,
    // method param
    val userAccount: UserAccount
): (Int) -> Unit {

    /**
     * The error is reposted to the UI thread because the runnable shows a toast and touches the
     * activity.
     */
    override fun invoke(errorCode: Int) {
        activity.runOnUiThread(
            NormalDefaultCaseErrorRunnable(
                // enclosing class (LoginActivity)
                this,
                //method param
                errorCode
            )
        )
    }
}
