/*
 * Builds the JSON-shaped claims value that asks for specific ID token claims. It serializes a
 * fixed nested map by hand, and every claim in that map maps to null.
 */
package com.dorvovex.loginsdk.helper.url

internal object ClaimsBuilder {

    private val tokenClaimsMap = mapOf(
        "id_token" to mapOf(
            "auth_time" to null, "birthdate" to null,
            "auth_time" to null, "family_name" to null, "given_name" to null, "locale" to null,
            "represents_owner_scn" to null, "session_authlevel" to null, "session_channel" to null,
            "user_reglevel" to null, "user_salutation" to null, "cust_segment" to null
        )
    )

    /**
     * Builds a URL conform "claims"-string to request specific scopes to be contained in the token response
     *
     * @return [String]
     */
    internal fun buildClaimsString(): String {
        return "{" + addTokenClaims(tokenClaimsMap) + "}"
    }

    private fun addTokenClaims(tokenClaims: Map<String, Map<String, Any?>>): String {
        val stringBuilder = StringBuilder()
        for ((id, claims) in tokenClaims) {
            stringBuilder.append("\"$id\":{")
            for ((claim, params) in claims) {
                // Null params interpolate as the literal text null, so each entry becomes, for
                // example, "locale":null followed by a comma.
                stringBuilder.append("\"$claim\":$params,")
            }
            // Cuts the trailing comma left by the last claim, so the inner object ends in null
            // instead of null, before the closing brace.
            stringBuilder.replace(stringBuilder.lastIndexOf(","), stringBuilder.length, "")
            stringBuilder.append("},")
        }
        // Applies the same trim at the outer level, so the single id_token entry becomes
        // "id_token":{...} and buildClaimsString wraps it in braces.
        stringBuilder.replace(stringBuilder.lastIndexOf(","), stringBuilder.length, "")
        return stringBuilder.toString()
    }
}
