/*
 * Ends the login flow by cancelling the owner's LoginActivity with an InvalidUrlError once this
 * continuation is invoked.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginCancelInvalidUrl(
    private val owner: SettingsCaseLoginInvalidUrlHandler
) : (() -> Unit) {
    override fun invoke() {
        // Reached from the deleteAllCookies callback in SettingsCaseLoginInvalidUrlHandler.
        owner.owner.cancelLogin(LoginSdkError.InvalidUrlError())
    }
}
