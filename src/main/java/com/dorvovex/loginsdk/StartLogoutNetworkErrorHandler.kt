package com.dorvovex.loginsdk

//
// network error failure
//
internal class StartLogoutNetworkErrorHandler(
    val activity: LoginActivity
): (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // logout remove data
        activity.logoutRemoveData(
            // call for UI cleanup after logout
            StartLogoutNetworkErrorLambda(
                this,
                throwable
            )
        )
    }
}
