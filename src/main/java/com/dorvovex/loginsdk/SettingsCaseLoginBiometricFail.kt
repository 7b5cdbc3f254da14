package com.dorvovex.loginsdk

internal class SettingsCaseLoginBiometricFail(private val owner: SettingsCaseLoginSuccessHandler) : (() -> Unit) {
    override fun invoke() {
        // A failed attempt changes no state and cancels nothing.
        owner.owner.runOnUiThread(SettingsCaseLoginBiometricNoopRunnable)
    }
}
