/*
 * Runs on the UI thread: sets LoginSDK's access token from the account, stores the account, then
 * notifies the activity's parent with LoginSDK.response, leaving the biometric flag unchanged.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager

internal class StepUpDefaultSuccessRunnable(
        private val activity: LoginActivity,
        private val userAccount: UserAccount
) : Runnable {
    override fun run() {
        LoginSDK.accessToken = userAccount.authToken
        LoginDataStorageManager.store(activity, userAccount)
        activity.notifyParent(LoginSDK.response)
    }
}
