package com.dorvovex.loginsdk

internal class SettingsCaseLoginBiometricErrorHandler(
    val owner: SettingsCaseLoginSuccessHandler
) : ((Int) -> Unit) {
    override fun invoke(errorCode: Int) {
        // The code is forwarded unchanged to the UI thread for handling.
        owner.owner.runOnUiThread(SettingsCaseLoginBiometricErrorRunnable(this, errorCode))
    }
}
