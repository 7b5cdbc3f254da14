package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

/**
 * Success path. The token is set and the account is stored before notifyParent runs, so the parent
 * is notified last.
 */
internal class NormalBiometricCaseRunnable(
    private val outer: NormalBiometricCaseLambda): Runnable {

    override fun run() {
        // set the biometric flag in SDK
        LoginSDK.biometricLoginActive = outer.isBiometricActive
        // set the access token in SDK
        LoginSDK.accessToken = outer.userAccount.authToken
        // set the latest account in storage
        LoginDataStorageManager.store(
            outer.activity,
            outer.userAccount
        )
        //notify parent
        outer.activity.notifyParent(
            LoginSDK.response
        )
    }
}
