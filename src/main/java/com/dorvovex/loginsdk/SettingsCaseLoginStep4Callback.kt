package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginStep4Callback(
    private val owner: SettingsCaseLoginStep4
) : (() -> Unit) {
    override fun invoke() {
        // Reached from the deleteAllCookies callback in SettingsCaseLoginStep4.
        owner.owner.cancelLogin(LoginSdkError.InvalidUrlError())
    }
}
