package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginValidationErrorHandler(private val activity: LoginActivity) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        // The caught error travels inside the callback that is passed to cookie deletion.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginCancelValidation(activity, cause))
    }
}
