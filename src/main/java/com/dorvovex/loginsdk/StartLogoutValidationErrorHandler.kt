package com.dorvovex.loginsdk

/**
 * The error is held until removal calls back, so it can still be reported.
 */
internal class StartLogoutValidationErrorHandler(val owner: LoginActivity) : ((Throwable) -> Unit) {
    override fun invoke(error: Throwable) {
        owner.logoutRemoveData(StartLogoutValidationErrorLambda(this, error))
    }
}
