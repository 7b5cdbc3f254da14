package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.storage.StorageManager

/**
 * This code executes on UI thread and removes the login data
 */
internal class LogoutRemoveDataRunnable(
    private val outer: LogoutRemoveDataLambda
): Runnable {

    /**
     * Clears the stored PKCE and every in-memory token, claim and response field before finished
     * is called. So the callback always runs after all of these are null.
     */
    override fun run() {
        // set the code challenge to null
        LoginSDK.codeChallenge = null
        // delete pkce from shared preferences
        StorageManager.deletePkce(outer.activity)
        // set the access token to null
        LoginSDK.accessToken = null
        // set the name to null
        LoginSDK.username = null
        // set the response to null
        LoginSDK.response = null
        // set the id token to null
        LoginSDK.currentIdToken = null
        // set the id token expiration date to null
        LoginSDK.currentIdTokenExpirationDate = null
        // set the id token claims to null
        LoginSDK.currentIdTokenClaims = null
        // set the current auth level of id token to null
        LoginSDK.currentAuthLevel = null
        outer.finished()
    }
}
