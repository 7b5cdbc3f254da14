package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginBiometricErrorCallback(
    private val owner: SettingsCaseLoginBiometricErrorRunnable
) : (() -> Unit) {
    override fun invoke() {
        // Biometric errors end as dismissed, the same as turning biometrics off.
        owner.owner.owner.owner.cancelLogin(LoginSdkError.LoginDismissed())
    }
}
