/*
 * Splits an ID token into its dot-separated segments, Base64URL-decodes the first two into JSON
 * text and pulls known header and body claims into an IdTokenData. It parses the token only and
 * does not check the third segment.
 */
package com.dorvovex.loginsdk.security.token

import android.util.Base64
import com.google.gson.JsonParser

internal object IdTokenReader {

    /**
     * Throws if the token has fewer than three dot-separated parts or if the header or body does
     * not decode to a JSON object.
     */
    internal fun readIdToken(idToken: String): IdTokenData {
        val idTokenParts = idToken.split(".")
        val header = String(Base64.decode(idTokenParts[0], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        val body = String(Base64.decode(idTokenParts[1], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        // The third segment is kept exactly as received, without decoding.
        val footer = idTokenParts[2]
        val headerJson = JsonParser.parseString(header).asJsonObject
        val bodyJson = JsonParser.parseString(body).asJsonObject

        // A missing claim becomes null. Numeric claims are read as text and then parsed, so a
        // number 3 or a string "3" both give 3L, while a non-numeric value like "high" gives null.
        return IdTokenData(
            header = header,
            body = body,
            footer = footer,
            alg = headerJson["alg"]?.asString,
            sub = bodyJson["sub"]?.asString,
            birthdate = bodyJson["birthdate"]?.asString,
            representsOwnerScn = bodyJson["represents_owner_scn"]?.asString?.toLongOrNull(),
            userReglevel = bodyJson["user_reglevel"]?.asString?.toLongOrNull(),
            iss = bodyJson["iss"]?.asString,
            sessionAuthlevel = bodyJson["session_authlevel"]?.asString?.toLongOrNull(),
            givenName = bodyJson["given_name"]?.asString,
            locale = bodyJson["locale"]?.asString,
            aud = bodyJson["aud"]?.asString,
            sessionChannel = bodyJson["session_channel"]?.asString,
            userSalutation = bodyJson["user_salutation"]?.asString,
            exp = bodyJson["exp"]?.asString?.toLongOrNull(),
            iat = bodyJson["iat"]?.asString?.toLongOrNull(),
            familyName = bodyJson["family_name"]?.asString,
            custSegment = bodyJson["cust_segment"]?.asString
        )
    }
}
