package com.dorvovex.loginsdk

/**
 * Like LogoutStep4, but it continues into an invalid-grant cancellation.
 */
internal class LogoutStep5(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        owner.logoutRemoveData(LogoutStep5Callback(this))
    }
}
