package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.biometric.BiometricManager
import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager
import com.dorvovex.loginsdk.helper.loadingscreen.LoadingScreenManager

internal class SettingsCaseLoginSuccessHandler(
    val owner: LoginActivity
) : ((UserAccount?, UserAccount?, Boolean?, Boolean?, Boolean) -> Unit) {
    override fun invoke(
        lastUser: UserAccount?,
        loginAccount: UserAccount?,
        isBiometricActive: Boolean?,
        isBiometricAskAgain: Boolean?,
        biometricsEnabled: Boolean
    ) {
        // The loading screen is shown before either branch runs.
        LoadingScreenManager.showLoadingScreen(activity = owner)
        // Without biometrics, cookies are cleared and the flow ends as dismissed.
        if (!biometricsEnabled) {
            LoginSDK.biometricLoginActive = false
            SdkCookieManager.deleteAllCookies(SettingsCaseLoginBiometricOffCallback(this))
        } else {
            // A true biometricsEnabled requires a non-null loginAccount, because the !! throws
            // otherwise.
            BiometricManager.createAndShowBiometricPrompt(
                owner,
                loginAccount!!.username,
                SettingsCaseLoginBiometricSuccess(this, loginAccount),
                SettingsCaseLoginBiometricFail(this),
                SettingsCaseLoginBiometricErrorHandler(this)
            )
        }
    }
}
