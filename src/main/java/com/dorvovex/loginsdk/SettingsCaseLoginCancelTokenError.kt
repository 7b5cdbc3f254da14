package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginCancelTokenError(
    private val owner: SettingsCaseLoginTokenErrorHandler
) : (() -> Unit) {
    override fun invoke() {
        // Cancellation waits until the cookie deletion callback fires.
        owner.owner.cancelLogin(LoginSdkError.TokenResponseError())
    }
}
