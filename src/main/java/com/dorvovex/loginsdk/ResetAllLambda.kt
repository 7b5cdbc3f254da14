package com.dorvovex.loginsdk

internal class ResetAllLambda(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        // Posts the reset to the UI thread, whatever thread invokes this step.
        owner.runOnUiThread(ResetAllRunnable(this))
    }
}
