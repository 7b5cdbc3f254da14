package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginBiometricOffCallback(private val owner: SettingsCaseLoginSuccessHandler) : (() -> Unit) {
    override fun invoke() {
        // Turning biometric login off still ends the flow as dismissed.
        owner.owner.cancelLogin(LoginSdkError.LoginDismissed())
    }
}
