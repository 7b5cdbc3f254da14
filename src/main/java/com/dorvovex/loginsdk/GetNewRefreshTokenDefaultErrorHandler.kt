package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class GetNewRefreshTokenDefaultErrorHandler(
    val activity: LoginActivity,
    val userAccount: UserAccount
): (Int) -> Unit {

    /**
     * The error is reposted to the UI thread because the runnable shows a toast and calls into the
     * activity.
     */
    override fun invoke(errorCode: Int) {
        activity.runOnUiThread(
            GetNewRefreshTokenDefaultErrorRunnable(
                this,
                errorCode
            )
        )
    }
}
