package com.dorvovex.loginsdk

/**
 * It holds no state, so one shared instance serves every failure.
 */
internal object SettingsCaseLoginBiometricNoopRunnable : Runnable {
    override fun run() {
        // Do Nothing.
    }
}
