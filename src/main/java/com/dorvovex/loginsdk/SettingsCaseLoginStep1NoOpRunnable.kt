package com.dorvovex.loginsdk

/**
 * It holds no state, so one shared instance serves every failure.
 */
internal object SettingsCaseLoginStep1NoOpRunnable : Runnable {
    override fun run() {
        // Do Nothing.
    }
}
