package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

import kotlinx.coroutines.CoroutineScope

/**
 * Dismissal ends the login as a LoginDismissed error, not a result.
 */
private fun CoroutineScope.cancelLoginDismissed(activity: LoginActivity) {
    activity.cancelLogin(LoginSdkError.LoginDismissed())
}
