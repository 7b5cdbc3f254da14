package com.dorvovex.loginsdk

internal class SettingsCaseLoginStep1Fail(private val owner: SettingsCaseLoginStep1) : (() -> Unit) {
    override fun invoke() {
        // A failed attempt changes no state and cancels nothing.
        owner.owner.runOnUiThread(SettingsCaseLoginStep1NoOpRunnable)
    }
}
