package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager
import com.dorvovex.loginsdk.helper.storage.StorageManager

/**
 * Clears persisted and in-memory login state, then notifies the parent with null as the last step.
 */
internal class ResetAllRunnable(private val owner: ResetAllLambda) : Runnable {
    override fun run() {
        // Code challenge
        LoginSDK.codeChallenge = null

        // Load runs right after delete, so it reads the cleared storage.
        StorageManager.deleteBooleanStates(owner.owner)
        StorageManager.loadBooleanStates(owner.owner)

        StorageManager.deleteUsername(owner.owner)
        StorageManager.deletePkce(owner.owner)
        StorageManager.deleteResults(owner.owner)
        StorageManager.deleteLanguage(owner.owner)

        // Put default/null Element
        LoginSDK.storedLanguage = null
        LoginSDK.accessToken = null
        LoginSDK.username = null
        LoginSDK.response = null
        LoginSDK.result = null

        // Delete Tokens and Claims
        LoginSDK.currentIdToken = null
        LoginSDK.currentIdTokenExpirationDate = null
        LoginSDK.currentIdTokenClaims = null
        LoginSDK.currentAuthLevel = null

        // Stored accounts are removed too, so no stored account outlives the reset.
        LoginDataStorageManager.removeStoredAccounts(owner.owner)

        //Return the result
        owner.owner.notifyParent(null)
    }
}
