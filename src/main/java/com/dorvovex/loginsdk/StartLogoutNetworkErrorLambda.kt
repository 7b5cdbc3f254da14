/*
 * Passed by StartLogoutNetworkErrorHandler to logoutRemoveData; when invoked it cancels the login
 * with a NetworkRequestError wrapping the throwable.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

//
// error handling
//
internal class StartLogoutNetworkErrorLambda(
    private val outer: StartLogoutNetworkErrorHandler,
    private val throwable: Throwable
): () -> Unit {

    /**
     * The caller sees the throwable that the handler received.
     */
    override fun invoke() {
        // cancel login
        outer.activity.cancelLogin(
            // return network error
            LoginSdkError.NetworkRequestError(
                // throwable parameter
                throwable
            )
        )
    }
}
