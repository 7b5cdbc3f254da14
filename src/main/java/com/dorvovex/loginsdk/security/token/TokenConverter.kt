/*
 * Turns a token endpoint JSON response into the access token it returns. It also decodes the ID
 * token through IdTokenReader and, unless activating from settings, publishes the tokens, claims,
 * expiry and auth level on LoginSDK's shared fields.
 */
package com.dorvovex.loginsdk.security.token

import android.util.Log
import com.google.gson.JsonParser
import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.data.LoginSdkResponse
import com.dorvovex.loginsdk.data.TokenClaims
import com.dorvovex.loginsdk.enumerations.LoginCase
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

internal object TokenConverter {
    private const val TAG = "TokenConverter"

    /**
     * Throws if any of the five expected fields is missing. The ID token is parsed even when
     * nothing will be stored, so a malformed one still fails here.
     */
    internal fun convertTokenToResponse(responseJson: String): String {
        val token = JsonParser.parseString(responseJson).asJsonObject
        val accessToken = token["access_token"].asString
        val refreshToken = token["refresh_token"].asString
        val idToken = token["id_token"].asString
        val tokenType = token["token_type"].asString
        val expiresIn = token["expires_in"].asLong

        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val utcMillis = now.timeInMillis
        // The absolute expiry is in epoch milliseconds. For example, expires_in 3600 gives now +
        // 3,600,000.
        val expiresOn = utcMillis + expiresIn * 1000
        val idTokenData = IdTokenReader.readIdToken(idToken)

        // In the settings activation case, nothing is written to LoginSDK and only the access
        // token is returned.
        if (LoginSDK.loginCase != LoginCase.SETTINGSACTIVATE) {
            storeData(accessToken, idToken, idTokenData, refreshToken, tokenType, expiresIn, expiresOn)
        }

        // Only whether the token is empty is logged, never its value.
        Log.v(TAG, "convertTokenResponse(): successful. accessToken is empty: ${accessToken.isNullOrEmpty()}")
        return accessToken
    }

    private fun storeData(
        accessToken: String,
        idToken: String,
        idTokenData: IdTokenData,
        refreshToken: String,
        tokenType: String,
        expiresIn: Long,
        expiresOn: Long
    ) {
        LoginSDK.accessToken = accessToken
        LoginSDK.currentIdToken = idToken
        // The exp claim is in seconds and is scaled to milliseconds for Date, so 1700000000
        // becomes 1,700,000,000,000 ms. It stays null if the claim is missing or not numeric.
        LoginSDK.currentIdTokenExpirationDate = idTokenData.exp?.let { Date(it * 1000) }
        // This must be assigned before the response below, because the response reads
        // LoginSDK.currentIdTokenClaims back.
        LoginSDK.currentIdTokenClaims = TokenClaims(
            idTokenData.sub,
            idTokenData.birthdate,
            idTokenData.representsOwnerScn,
            idTokenData.userReglevel,
            idTokenData.iss,
            idTokenData.sessionAuthlevel,
            idTokenData.givenName,
            idTokenData.locale,
            idTokenData.aud,
            idTokenData.sessionChannel,
            idTokenData.userSalutation,
            idTokenData.exp,
            idTokenData.iat,
            idTokenData.familyName,
            idTokenData.custSegment
        )
        LoginSDK.response = LoginSdkResponse(
            accessToken,
            refreshToken,
            tokenType,
            expiresIn,
            expiresOn,
            idToken,
            idTokenData.header,
            idTokenData.body,
            idTokenData.footer,
            idTokenData.alg,
            LoginSDK.currentIdTokenClaims
        )
        // Null when the token has no numeric session_authlevel claim.
        LoginSDK.currentAuthLevel = idTokenData.sessionAuthlevel
    }
}
