package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError
import com.dorvovex.loginsdk.exception.NetworkRequestException

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.cancelLoginNetworkError(
    activity: LoginActivity,
    e: NetworkRequestException
) {
    // Unwraps the cause; an exception without one throws NullPointerException here.
    activity.cancelLogin(LoginSdkError.NetworkRequestError(e.cause!!))
}
