package com.dorvovex.loginsdk

internal object NormalDefaultCaseEmptyRunnable: Runnable {

    /**
     * A singleton no-op with no state; running it has no effect.
     */
    override fun run() {
        // nothing to do
    }
}
