package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount

/**
 * Success callback of the logout
 */
internal class StartLogoutSuccessHandler(
    val activity: LoginActivity
): (UserAccount?, UserAccount?, Boolean?, Boolean?, Boolean) -> Unit {

    override fun invoke(lastUser: UserAccount?, loginAccount: UserAccount?, isBiometricActive: Boolean?, isBiometricAskAgain: Boolean?, showBiometricDialog: Boolean) {
        // logout and remove sensitive data
        activity.logoutRemoveData(
            // on success callback
            StartLogoutSuccessLambda(
                this
            )
        )
    }
}
