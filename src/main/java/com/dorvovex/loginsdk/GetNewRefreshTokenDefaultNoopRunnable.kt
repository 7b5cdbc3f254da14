package com.dorvovex.loginsdk

/**
 * A Runnable that does nothing
 *
 */
internal object GetNewRefreshTokenDefaultNoopRunnable : Runnable {

  /**
   * Empty on purpose; for places that need a Runnable with no effect.
   */
  override fun run() {
  }

}
