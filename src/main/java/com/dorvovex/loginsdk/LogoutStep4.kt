package com.dorvovex.loginsdk

/**
 * Hands data removal to logoutRemoveData, with LogoutStep4Callback as its continuation.
 */
internal class LogoutStep4(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        owner.logoutRemoveData(LogoutStep4Callback(this))
    }
}
