package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.enumerations.LoginSdkError
import com.dorvovex.loginsdk.exception.ValidationException

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.cancelLoginValidationError(
    activity: LoginActivity,
    e: ValidationException
) {
    // Passes the whole exception, unlike the network path, which unwraps cause.
    activity.cancelLogin(LoginSdkError.ValidationError(e))
}
