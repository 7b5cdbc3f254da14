package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class SettingsCaseLoginBiometricSuccess(
    val owner: SettingsCaseLoginSuccessHandler,
    val userAccount: UserAccount
) : (() -> Unit) {
    /**
     * On biometric success, the account is stored on the UI thread.
     */
    override fun invoke() {
        owner.owner.runOnUiThread(SettingsCaseLoginBiometricSuccessRunnable(this))
    }
}
