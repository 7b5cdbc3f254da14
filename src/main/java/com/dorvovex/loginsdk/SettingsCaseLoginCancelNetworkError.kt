package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginCancelNetworkError(
    private val owner: SettingsCaseLoginNetworkErrorHandler,
    private val cause: Throwable
) : (() -> Unit) {
    override fun invoke() {
        // The original cause is wrapped as a network request error.
        owner.owner.cancelLogin(LoginSdkError.NetworkRequestError(cause))
    }
}
