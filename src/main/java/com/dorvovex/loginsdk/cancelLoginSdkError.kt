package com.dorvovex.loginsdk

import android.util.Log

import com.dorvovex.loginsdk.enumerations.LoginSdkError

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.cancelLoginSdkError(
    activity: LoginActivity,
    e: Exception
) {
    // Logs a warning with the exception before cancelling, so its stack trace reaches logcat.
    Log.w("LoginActivity", "failure on \"AuthTokenLoader.checkTokensAsync(Boolean)\"", e)
    activity.cancelLogin(LoginSdkError.SdkError((e)))
}
