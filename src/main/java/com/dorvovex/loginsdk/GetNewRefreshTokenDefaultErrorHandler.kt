package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

//
// class extension for onError callback
//
internal class GetNewRefreshTokenDefaultErrorHandler(
    // enclosing class
    val activity: LoginActivity,
    // method param
    val userAccount: UserAccount
): (Int) -> Unit {

    /**
     * The error is reposted to the UI thread because the runnable shows a toast and calls into the
     * activity.
     */
    override fun invoke(errorCode: Int) {
        activity.runOnUiThread(
            GetNewRefreshTokenDefaultErrorRunnable(
                // enclosing class (LoginActivity)
                this,
                //method param
                errorCode
            )
        )
    }
}
