package com.dorvovex.loginsdk

internal class SettingsCaseLoginStep1Error(
    val owner: SettingsCaseLoginStep1
) : ((Int) -> Unit) {
    override fun invoke(errorCode: Int) {
        // The code is forwarded unchanged to the UI thread for handling.
        owner.owner.runOnUiThread(SettingsCaseLoginStep1ErrorRunnable(this, errorCode))
    }
}
