package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginStep2(val owner: LoginActivity) : ((Throwable) -> Unit) {
    override fun invoke(cause: Throwable) {
        // Cookies are cleared first, and the cause is reported in the callback.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginStep2Callback(this, cause))
    }
}
