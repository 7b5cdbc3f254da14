package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginInvalidUrlHandler(val owner: LoginActivity) : (() -> Unit) {
    override fun invoke() {
        // Clears cookies before cancelling with an invalid URL error.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginCancelInvalidUrl(this))
    }
}
