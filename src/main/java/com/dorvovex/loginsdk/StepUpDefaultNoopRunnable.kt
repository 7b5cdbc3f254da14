/*
 * A single shared Runnable whose run method does nothing.
 */
package com.dorvovex.loginsdk

internal object StepUpDefaultNoopRunnable : Runnable {
    override fun run() {}
}
