package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginStep1ErrorCallback(
    private val owner: SettingsCaseLoginStep1ErrorRunnable
) : (() -> Unit) {
    override fun invoke() {
        // Biometric errors end as dismissed, the same as turning biometrics off.
        owner.owner.owner.owner.cancelLogin(LoginSdkError.LoginDismissed())
    }
}
