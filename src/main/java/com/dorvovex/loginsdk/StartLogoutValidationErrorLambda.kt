package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class StartLogoutValidationErrorLambda(
    private val owner: StartLogoutValidationErrorHandler,
    private val error: Throwable
) : (() -> Unit) {
    override fun invoke() {
        // Reports the original cause wrapped as a validation error.
        owner.owner.cancelLogin(LoginSdkError.ValidationError(error))
    }
}
