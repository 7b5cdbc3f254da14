package com.dorvovex.loginsdk

//
// token error failure
//
internal class StartLogoutTokenErrorHandler(
    // enclosing class
    val activity: LoginActivity
): () -> Unit {

    // handler method
    override fun invoke() {
        // logout remove data
        activity.logoutRemoveData(
            // call for UI cleanup after logout
            StartLogoutTokenErrorLambda(
                // enclosing class
                this
            )
        )
    }
}
