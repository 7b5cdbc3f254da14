package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

/**
 * Like the biometric success path, but it also records biometricsAskAgain. Both nullable flags are
 * written unchanged, and the account is stored before the parent is notified.
 */
internal class NormalDefaultCaseRunnable(
    private val outer: NormalDefaultCaseLambda): Runnable {

    override fun run() {
        // set the biometric flag in SDK
        LoginSDK.biometricLoginActive = outer.isBiometricActive
        // set the biometrics ask again flag in SDK
        LoginSDK.biometricsAskAgain = outer.isBiometricAskAgain
        // set the access token in SDK
        LoginSDK.accessToken = outer.userAccount.authToken
        // set the latest account in storage
        LoginDataStorageManager.store(
            outer.activity,
            outer.userAccount
        )
        // notify parent
        outer.activity.notifyParent(
            LoginSDK.response
        )
    }
}
