package com.dorvovex.loginsdk

internal class SettingsCaseLoginStep1AccountCallback(
    private val owner: SettingsCaseLoginStep1AccountRunnable
) : (() -> Unit) {
    override fun invoke() {
        // On the success path the parent gets null, as after a full reset.
        owner.owner.owner.owner.notifyParent(null)
    }
}
