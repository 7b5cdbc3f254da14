package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

internal class SettingsCaseLoginBiometricSuccessRunnable(
    val owner: SettingsCaseLoginBiometricSuccess
) : Runnable {
    override fun run() {
        // The account is stored before cookies are cleared, and success is reported only in the
        // callback.
        LoginSDK.biometricLoginActive = true
        LoginDataStorageManager.store(owner.owner.owner, owner.userAccount)
        SdkCookieManager.deleteAllCookies(SettingsCaseLoginBiometricSuccessCallback(this))
    }
}
