package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class LogoutStep5Callback(private val owner: LogoutStep5) : (() -> Unit) {
    override fun invoke() {
        // Cancellation comes last, after logoutRemoveData has called back.
        owner.owner.cancelLogin(LoginSdkError.TokenInvalidGrantError())
    }
}
