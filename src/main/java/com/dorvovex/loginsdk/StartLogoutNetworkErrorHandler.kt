package com.dorvovex.loginsdk

//
// network error failure
//
internal class StartLogoutNetworkErrorHandler(
    // enclosing class
    val activity: LoginActivity
): (Throwable) -> Unit {

    // handler method
    override fun invoke(throwable: Throwable) {
        // logout remove data
        activity.logoutRemoveData(
            // call for UI cleanup after logout
            StartLogoutNetworkErrorLambda(
                // enclosing class (StartLogoutNetworkErrorHandler)
                this,
                // method parameter
                throwable
            )
        )
    }
}
