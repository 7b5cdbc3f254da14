package com.dorvovex.loginsdk

//
// class extension for standard flow
//
internal object NormalBiometricCaseEmptyRunnable: Runnable {

    /**
     * A singleton no-op with no state; running it has no effect.
     */
    override fun run() {
        // nothing to do
    }
}
