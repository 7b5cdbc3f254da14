/*
 * A no-argument callback that cancels the login on the held activity and wraps the throwable kept
 * since construction in a validation error.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

internal class SettingsCaseLoginCancelValidation(
        private val activity: LoginActivity,
        private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        activity.cancelLogin(LoginSdkError.ValidationError(error))
    }
}
