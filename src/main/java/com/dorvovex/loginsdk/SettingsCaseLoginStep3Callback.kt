package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginStep3Callback(
    private val owner: SettingsCaseLoginStep3
) : (() -> Unit) {
    override fun invoke() {
        // Cancellation waits until the cookie deletion callback fires.
        owner.owner.cancelLogin(LoginSdkError.TokenResponseError())
    }
}
