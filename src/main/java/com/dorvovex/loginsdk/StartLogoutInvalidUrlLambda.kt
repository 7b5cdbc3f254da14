package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

//
// error handling
//
internal class StartLogoutInvalidUrlLambda(
    private val outer: StartLogoutInvalidUrlHandler
): () -> Unit {

    /**
     * Cancels with InvalidUrlError. Unlike the network error path, no cause is attached.
     */
    override fun invoke() {
        // cancel login
        outer.owner.cancelLogin(
            // return invalid url error
            LoginSdkError.InvalidUrlError()
        )
    }
}
