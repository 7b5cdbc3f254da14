package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginNetworkErrorHandler(val owner: LoginActivity) : ((Throwable) -> Unit) {
    override fun invoke(cause: Throwable) {
        // Cookies are cleared first, and the cause is reported in the callback.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginCancelNetworkError(this, cause))
    }
}
