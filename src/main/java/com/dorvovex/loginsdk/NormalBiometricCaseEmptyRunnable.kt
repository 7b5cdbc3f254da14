package com.dorvovex.loginsdk

internal object NormalBiometricCaseEmptyRunnable: Runnable {

    /**
     * A singleton no-op with no state; running it has no effect.
     */
    override fun run() {
        // nothing to do
    }
}
