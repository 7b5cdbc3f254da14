/*
 * A single shared Runnable whose run method does nothing.
 */
package com.dorvovex.loginsdk

internal object StepUpBiometricNoopRunnable : Runnable {
    override fun run() {}
}
