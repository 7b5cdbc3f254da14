/*
 * Saves LoginSDK's in-memory state to one private SharedPreferences file and reads it back, in
 * groups: biometric flags, username, PKCE data, token results and language. Each group has a
 * store, a load and a delete function. Store copies the current LoginSDK fields into the file,
 * load overwrites those fields from the file, and delete removes the group's keys. Writes use
 * apply(), so the in-memory preferences change at once while the disk write happens in the
 * background. Values that are not plain strings become text: Gson JSON for the response and
 * claims, epoch milliseconds for the expiration date, and decimal text for the auth level.
 */
package com.dorvovex.loginsdk.helper.storage

import android.content.Context
import com.google.gson.Gson
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.data.LoginSdkResponse
import com.dorvovex.loginsdk.data.TokenClaims
import com.dorvovex.loginsdk.enumerations.Language
import com.dorvovex.loginsdk.security.pkce.CodeVerifier
import java.util.Date

internal object StorageManager {

    /**
     * Every key below lives in this single file, so the delete functions of one group leave the
     * other groups untouched.
     */
    private const val sharedPreferencesName = "com.dorvovex.loginsdk"

    private const val deviceSupportsBiometricKey = "sdkDeviceSupportsBiometric"
    private const val biometricActiveKey = "sdkBiometricActive"
    private const val biometricAskAgainKey = "sdkBiometricAskAgain"

    private const val usernameKey = "sdkUsername"

    private const val pkceChallengeKey = "sdkPkceChallenge"
    private const val pkceChallengeMethodKey = "sdkPkceChallengeMethod"
    private const val pkceCodeVerifierKey = "sdkPkceCodeVerifier"

    private const val accessTokenKey = "sdkAccessToken"
    private const val responseKey = "sdkResponse"
    private const val idTokenKey = "sdkIdToken"
    private const val idTokenExpirationDateKey = "sdkIdTokenExpirationDate"
    private const val idTokenClaimsKey = "sdkIdTokenClaims"
    private const val authLevelKey = "sdkAuthLevel"

    private const val languageKey = "sdkLanguage"


    /**
     * Precondition: all three LoginSDK flags must be non-null. Each !! throws
     * NullPointerException, and then apply() is never reached, so nothing is written.
     */
    internal fun storeBooleanStates(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            putBoolean(deviceSupportsBiometricKey, LoginSDK.systemSupportsBiometrics!!)
            putBoolean(biometricActiveKey, LoginSDK.biometricLoginActive!!)
            putBoolean(biometricAskAgainKey, LoginSDK.biometricsAskAgain!!)
            apply()
        }
    }

    /**
     * Missing keys fall back to defaults: no biometric support, biometric login off, and ask-again
     * true.
     */
    internal fun loadBooleanStates(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.apply {
            LoginSDK.systemSupportsBiometrics = getBoolean(deviceSupportsBiometricKey, false)
            LoginSDK.biometricLoginActive = getBoolean(biometricActiveKey, false)
            LoginSDK.biometricsAskAgain = getBoolean(biometricAskAgainKey, true)
        }
    }

    internal fun deleteBooleanStates(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            remove(deviceSupportsBiometricKey)
            remove(biometricActiveKey)
            remove(biometricAskAgainKey)
            apply()
        }
    }

    /**
     * A null username removes the key rather than storing null, so loadUsername later yields null
     * again.
     */
    internal fun storeUsername(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            if (LoginSDK.username != null) {
                putString(usernameKey, LoginSDK.username)
            } else {
                remove(usernameKey)
            }
            apply()
        }
    }

    internal fun loadUsername(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.apply {
            LoginSDK.username = getString(usernameKey, null)
        }
    }

    internal fun deleteUsername(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            remove(usernameKey)
            apply()
        }
    }

    /**
     * The three PKCE strings are written or removed together, so this function never leaves only
     * part of a challenge in the file.
     */
    internal fun storePkce(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            val data = LoginSDK.codeChallenge
            if (data != null) {
                putString(pkceChallengeKey, data.challenge)
                putString(pkceChallengeMethodKey, data.challengeMethod)
                putString(pkceCodeVerifierKey, data.codeVerifier)
            } else {
                remove(pkceChallengeKey)
                remove(pkceChallengeMethodKey)
                remove(pkceCodeVerifierKey)
            }
            apply()
        }
    }

    internal fun loadPkce(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.apply {
            val challenge = getString(pkceChallengeKey, null)
            val challengeMethod = getString(pkceChallengeMethodKey, null)
            val codeVerifier = getString(pkceCodeVerifierKey, null)

            // Partial data counts as absent: if any of the three strings is missing, codeChallenge
            // becomes null instead of a half-filled object.
            LoginSDK.codeChallenge = if (challenge != null && challengeMethod != null && codeVerifier != null) {
                CodeVerifier.CodeVerifierData(
                    codeVerifier = codeVerifier,
                    challenge = challenge,
                    challengeMethod = challengeMethod
                )
            } else null
        }
    }

    internal fun deletePkce(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            remove(pkceChallengeKey)
            remove(pkceChallengeMethodKey)
            remove(pkceCodeVerifierKey)
            apply()
        }
    }

    /**
     * Each result field is mirrored on its own. A non-null value is written and a null one removes
     * its key, so a value from an earlier store does not survive once the field is null in memory.
     */
    internal fun storeResults(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            if (LoginSDK.accessToken != null) {
                putString(accessTokenKey, LoginSDK.accessToken)
            } else {
                remove(accessTokenKey)
            }

            if (LoginSDK.response != null) {
                putString(responseKey, responseToString(LoginSDK.response))

            } else {
                remove(responseKey)
            }

            if (LoginSDK.currentIdToken != null) {
                putString(idTokenKey, LoginSDK.currentIdToken)
            } else {
                remove(idTokenKey)
            }

            if (LoginSDK.currentIdTokenExpirationDate != null) {
                // Saved as epoch milliseconds in text; for example, Date(1000) is stored as
                // "1000".
                putString(idTokenExpirationDateKey, LoginSDK.currentIdTokenExpirationDate!!.time.toString())
            } else {
                remove(idTokenExpirationDateKey)
            }

            if (LoginSDK.currentIdTokenClaims != null) {
                putString(idTokenClaimsKey, tokenClaimsToString(LoginSDK.currentIdTokenClaims))
            } else {
                remove(idTokenClaimsKey)
            }

            if (LoginSDK.currentAuthLevel != null) {
                // Saved as its decimal text, so 2 becomes "2".
                putString(authLevelKey, LoginSDK.currentAuthLevel!!.toString())
            } else {
                remove(authLevelKey)
            }
            apply()
        }
    }

    /**
     * Every result field is overwritten, and a field whose key is missing is set to null.
     */
    internal fun loadResults(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.apply {
            LoginSDK.accessToken = getString(accessTokenKey, null)
            LoginSDK.response = stringToResponse(getString(responseKey, null))
            LoginSDK.currentIdToken = getString(idTokenKey, null)
            // toLongOrNull makes unparsable text yield null instead of throwing; "1000" becomes
            // Date(1000).
            LoginSDK.currentIdTokenExpirationDate = getString(idTokenExpirationDateKey, null)?.toLongOrNull()?.let { Date(it) }
            LoginSDK.currentIdTokenClaims = stringToTokenClaims(getString(idTokenClaimsKey, null))
            // Text that is not a whole number, or is out of Long range, yields null; "2" comes
            // back as 2.
            LoginSDK.currentAuthLevel = getString(authLevelKey, null)?.toLongOrNull()
        }
    }

    internal fun deleteResults(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            remove(accessTokenKey)
            remove(responseKey)
            remove(idTokenKey)
            remove(idTokenExpirationDateKey)
            remove(idTokenClaimsKey)
            remove(authLevelKey)
            apply()
        }
    }

    internal fun storeLanguage(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            if (LoginSDK.storedLanguage != null) {
                // The enum constant's name is stored, and loadLanguage resolves that same name
                // back with Language.valueOf.
                putString(languageKey, LoginSDK.storedLanguage!!.name)
            } else {
                remove(languageKey)
            }
            apply()
        }
    }

    internal fun loadLanguage(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.apply {
            // valueOf throws IllegalArgumentException for a stored name that matches no Language
            // constant, so only names written by storeLanguage round-trip.
            LoginSDK.storedLanguage =
                getString(languageKey, null)?.let { language ->
                    Language.valueOf(language)
                }
        }
    }

    internal fun deleteLanguage(context: Context) {
        val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.apply {
            remove(languageKey)
            apply()
        }
    }


    /**
     * Gson writes the object's fields as JSON, using a new Gson instance on each call; null input
     * gives null output.
     */
    private fun responseToString(response: LoginSdkResponse?): String? {
        return response?.let {
            Gson().toJson(it)
        }
    }

    /**
     * A missing string gives null. Text that is not valid JSON for LoginSdkResponse makes Gson
     * throw JsonSyntaxException.
     */
    private fun stringToResponse(responseString: String?): LoginSdkResponse? {
        return responseString?.let {
            Gson().fromJson(it, LoginSdkResponse::class.java)
        }
    }

    private fun tokenClaimsToString(tokenClaims: TokenClaims?): String? {
        return tokenClaims?.let {
            Gson().toJson(it)
        }
    }

    /**
     * Reverses tokenClaimsToString using the same field names, returns null when the key was
     * absent, and throws on malformed JSON like stringToResponse.
     */
    private fun stringToTokenClaims(tokenClaimsString: String?): TokenClaims? {
        return tokenClaimsString?.let {
            Gson().fromJson(it, TokenClaims::class.java)
        }
    }

}
