package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

/**
 * Success callback of the logout
 */
internal class StartLogoutSuccessHandler(
    val activity: LoginActivity
): (UserAccount?, UserAccount?, Boolean?, Boolean?, Boolean) -> Unit {

    override fun invoke(p1: UserAccount?, p2: UserAccount?, p3: Boolean?, p4: Boolean?, p5: Boolean) {
        // logout and remove sensitive data
        activity.logoutRemoveData(
            // on success callback
            StartLogoutSuccessLambda(
                this
            )
        )
    }
}
