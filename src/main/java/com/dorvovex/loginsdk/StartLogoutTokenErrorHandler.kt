package com.dorvovex.loginsdk

//
// token error failure
//
internal class StartLogoutTokenErrorHandler(
    val activity: LoginActivity
): () -> Unit {

    override fun invoke() {
        // logout remove data
        activity.logoutRemoveData(
            // call for UI cleanup after logout
            StartLogoutTokenErrorLambda(
                this
            )
        )
    }
}
