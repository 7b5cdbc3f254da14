package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SettingsCaseLoginInvalidGrantHandler(private val activity: LoginActivity) : () -> Unit {
    override fun invoke() {
        // The invalid-grant cancellation is handed over as the callback of cookie deletion.
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginCancelGrant(activity))
    }
}
