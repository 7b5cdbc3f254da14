/*
 * Posts LogoutRemoveDataRunnable to the UI thread, where login state is cleared before finished is
 * called.
 */
package com.dorvovex.loginsdk

//
// removal of sensitive data runnable
//
internal class LogoutRemoveDataLambda(
    val activity: LoginActivity,
    val finished: () -> Unit

): () -> Unit {

    override fun invoke() {
        activity.runOnUiThread(
            LogoutRemoveDataRunnable(
                this
            )
        )
    }
}
