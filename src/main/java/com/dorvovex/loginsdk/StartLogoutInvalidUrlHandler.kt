package com.dorvovex.loginsdk

/**
 * Hands data removal to logoutRemoveData, with StartLogoutInvalidUrlLambda as its continuation.
 */
internal class StartLogoutInvalidUrlHandler(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        owner.logoutRemoveData(StartLogoutInvalidUrlLambda(this))
    }
}
