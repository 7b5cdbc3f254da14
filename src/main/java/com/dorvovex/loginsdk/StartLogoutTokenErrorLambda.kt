package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

//
// error handling
//
internal class StartLogoutTokenErrorLambda(
    private val outer: StartLogoutTokenErrorHandler
): () -> Unit {

    /**
     * Token errors also go through logoutRemoveData. The parent gets a TokenResponseError that
     * carries no cause.
     */
    override fun invoke() {
        // cancel login
        outer.activity.cancelLogin(
            // return token response error
            LoginSdkError.TokenResponseError()
        )
    }
}
