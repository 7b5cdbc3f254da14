package com.dorvovex.loginsdk

/**
 * Resets the code challenge and starts the login on UI thread
 */
internal class StartActualLoginRunnable(
    private val outer: StartActualLoginLambda
): Runnable {

    /**
     * The old code challenge is cleared first, so startSettingsCaseLogin starts with it set to
     * null.
     */
    override fun run() {
        // set the code challenge to null
        LoginSDK.codeChallenge = null
        // start the real login
        outer.activity.startSettingsCaseLogin()
    }
}
