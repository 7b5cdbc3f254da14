package com.dorvovex.loginsdk.helper.logindata

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.data.UserAccount
import com.dorvovex.loginsdk.helper.logindata.encryption.EncryptionManager
import javax.crypto.AEADBadTagException

/**
 * a helper class to save the account data.
 *
 * when the stored account data can't be loaded, parsed or decrypted,
 * the stored account data is removed.
 */
object LoginDataStorageManager {

    private const val TAG = "LoginDataStorageManager"

    private const val accountKey = "sdkAccount"
    private const val sharedPreferencesName = "com.dorvovex.loginsdk"

    /**
     * True only when the key holds a String. A missing key, or a value of another type, counts as
     * no account, and the leftovers and stored username are cleared.
     */
    internal fun hasStoredAccount(context: Context) : Boolean {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        var accountString: String? = null
        if (
            sharedPreferences != null
            &&
            sharedPreferences.contains(accountKey)
        ) {
            // getString throws ClassCastException when the key holds a non-string value. This is
            // treated like a missing value.
            try {
                accountString = sharedPreferences.getString(accountKey, null)
            }
            catch (cce: ClassCastException) {
            }
        }

        // if there is no stored account string there is no stored account.
        if (accountString == null) {
            removeStoredAccounts(context)
            return false
        }

        return true
    }

    /**
     * encrypts the password and stores the user account data in the shared preferences.
     *
     * @param userAccount the useraccount objects that needs to be stored.
     */
    internal fun store(context: Context, userAccount: UserAccount) {
        // Only the password is encrypted. The username and auth token are stored as plain JSON.
        val newUserAccount =
            UserAccount (
                userAccount.username,
                EncryptionManager.encryptPassword(userAccount.password, context),
                userAccount.authToken
            )
        val accountJson = userAccountToString(newUserAccount)
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.let { editor ->
            editor.putString(accountKey, accountJson)
            // apply() writes to disk asynchronously, but the in-memory preferences change at once,
            // so a following load in this process sees the new value.
            editor.apply()
        }

        // Keeps the stored username in step with what was just saved.
        LoginSDK.storedUsername = newUserAccount.username
    }

    /**
     * loads and decrypts the password of a stored user account data object.
     *
     * @return the decrypted user account data object.
     */
    internal fun load(context: Context): UserAccount? {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        var accountString: String? = null
        if (sharedPreferences != null) {
            try {
                accountString = sharedPreferences.getString(accountKey, null)
            }
            catch (cce: ClassCastException) {
            }
        }

        // no stored account data: remove any leftovers. (removeStoredAccounts)
        if (accountString == null) {
            Log.i(TAG, "couldn't load string.")
            removeStoredAccounts(context)
            return null
        }

        // Invalid JSON gives null, and all stored account data is then dropped.
        val accountObject = stringToUserAccount(accountString)

        if (accountObject == null) {
            Log.i(TAG, "couldn't create object from json.")
            removeStoredAccounts(context)
            return null
        }


        // Only AEADBadTagException, a failed GCM tag check, clears the data here. Other exceptions
        // from decryptPassword reach the caller.
        val decryptedPassword =
            try {
                EncryptionManager.decryptPassword(accountObject.password, context)
            }
            catch (e: AEADBadTagException) {
                Log.i(TAG, "couldn't decrypt password. Exception: ", e)
                // this exception is thrown when it is not able to decrypt the password
                // anymore.

                removeStoredAccounts(context)
                return null
            }

        // The username is set only after every step has succeeded. Each failure path clears it
        // through removeStoredAccounts.
        LoginSDK.storedUsername = accountObject.username

        // create a new object which also has the decrypted password.
        return UserAccount(accountObject.username, decryptedPassword, accountObject.authToken)
    }

    /**
     * removes all stored account data.
     */
    internal fun removeStoredAccounts(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.let { editor ->
            editor.remove(accountKey)
            editor.apply()
        }

        // Keeps the username in step with the now empty storage.
        LoginSDK.storedUsername = null
    }

    /**
     * converts the user account object to a string.
     */
    private fun userAccountToString(userAccount: UserAccount): String {
        return Gson().toJson(userAccount)
    }

    /**
     * converts a string to a user account object of the default implementation
     * UserAccount. returns null if the string is not valid json.
     */
    private fun stringToUserAccount(string: String): UserAccount? {
        val userAccount : UserAccount? =
            try {
                // Only JsonSyntaxException is turned into null. Other Gson exceptions propagate.
                Gson().fromJson(string, UserAccount::class.java)
            }
            catch (jsonSyntaxException: JsonSyntaxException) {
                null
            }

        return userAccount
    }
}
