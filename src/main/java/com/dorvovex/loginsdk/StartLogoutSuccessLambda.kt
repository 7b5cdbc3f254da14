package com.dorvovex.loginsdk

/**
 * We have a valid final response
 */
internal class StartLogoutSuccessLambda(
    private val outer: StartLogoutSuccessHandler
): () -> Unit {

    /**
     * Passed to logoutRemoveData; the parent receives null as the result.
     */
    override fun invoke() {
        // return the successful logout to start SDK
        outer.activity.notifyParent(null)
    }
}
