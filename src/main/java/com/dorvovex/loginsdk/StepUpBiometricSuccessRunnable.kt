/*
 * Runs on the UI thread and copies the biometric flag as given, null included, and the account's
 * token onto LoginSDK. It then stores the account and notifies the activity's parent with
 * LoginSDK.response.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

internal class StepUpBiometricSuccessRunnable(
        private val activity: LoginActivity,
        private val isBiometricActive: Boolean?,
        private val userAccount: UserAccount
) : Runnable {
    override fun run() {
        LoginSDK.biometricLoginActive = isBiometricActive
        LoginSDK.accessToken = userAccount.authToken
        LoginDataStorageManager.store(activity, userAccount)
        activity.notifyParent(LoginSDK.response)
    }
}
