package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

internal class SettingsCaseLoginStep1Account(
    val owner: SettingsCaseLoginStep1,
    val userAccount: UserAccount
) : (() -> Unit) {
    /**
     * On biometric success, the account is stored on the UI thread.
     */
    override fun invoke() {
        owner.owner.runOnUiThread(SettingsCaseLoginStep1AccountRunnable(this))
    }
}
