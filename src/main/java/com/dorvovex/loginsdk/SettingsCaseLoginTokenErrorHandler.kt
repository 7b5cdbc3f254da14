package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginTokenErrorHandler(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        // Clears cookies before cancelling with a token response error.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginCancelTokenError(this))
    }
}
