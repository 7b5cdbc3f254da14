package com.dorvovex.loginsdk

/**
 * Like StartLogoutInvalidUrlHandler, but it continues into an invalid-grant cancellation.
 */
internal class StartLogoutInvalidGrantHandler(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        owner.logoutRemoveData(StartLogoutInvalidGrantLambda(this))
    }
}
