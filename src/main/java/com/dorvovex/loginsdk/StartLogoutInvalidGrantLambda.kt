package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class StartLogoutInvalidGrantLambda(private val owner: StartLogoutInvalidGrantHandler) : (() -> Unit) {
    override fun invoke() {
        // Cancellation comes last, after logoutRemoveData has called back.
        owner.owner.cancelLogin(LoginSdkError.TokenInvalidGrantError())
    }
}
