package com.dorvovex.loginsdk

internal class SettingsCaseLoginBiometricSuccessCallback(
    private val owner: SettingsCaseLoginBiometricSuccessRunnable
) : (() -> Unit) {
    override fun invoke() {
        // On the success path the parent gets null, as after a full reset.
        owner.owner.owner.owner.notifyParent(null)
    }
}
