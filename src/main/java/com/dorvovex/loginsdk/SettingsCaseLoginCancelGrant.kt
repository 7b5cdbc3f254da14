/*
 * A no-argument callback that, when invoked, cancels the login on the held activity with an
 * invalid-grant token error.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginCancelGrant(private val activity: LoginActivity) : () -> Unit {
    override fun invoke() {
        activity.cancelLogin(LoginSdkError.TokenInvalidGrantError())
    }
}
