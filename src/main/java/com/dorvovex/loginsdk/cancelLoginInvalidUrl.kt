package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.cancelLoginInvalidUrl(activity: LoginActivity) {
    // Cancels with InvalidUrlError; this path touches no other activity state.
    activity.cancelLogin(LoginSdkError.InvalidUrlError())
}
