package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginStep1Callback(private val owner: SettingsCaseLoginStep1) : (() -> Unit) {
    override fun invoke() {
        // Turning biometric login off still ends the flow as dismissed.
        owner.owner.cancelLogin(LoginSdkError.LoginDismissed())
    }
}
