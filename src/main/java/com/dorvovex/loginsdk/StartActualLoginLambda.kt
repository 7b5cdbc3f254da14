package com.dorvovex.loginsdk

//
// runOnUiThread for starting the actual login
//
internal class StartActualLoginLambda(
    val activity: LoginActivity
): () -> Unit {

    /**
     * Only posts to the UI thread; the reset and the login start happen in the runnable.
     */
    override fun invoke() {
        activity.runOnUiThread(
            StartActualLoginRunnable(
                this
            )
        )
    }
}
