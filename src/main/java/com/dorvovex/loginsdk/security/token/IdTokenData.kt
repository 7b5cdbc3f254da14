/*
 * Holds one ID token's raw decoded header and body, its third segment as it arrived, and selected
 * claims that are nullable because a token may omit any of them.
 */
package com.dorvovex.loginsdk.security.token

internal data class IdTokenData(
    val header: String,
    val body: String,
    val footer: String,
    val alg: String?,
    val sub: String?,
    val birthdate: String?,
    val representsOwnerScn: Long?,
    val userReglevel: Long?,
    val iss: String?,
    val sessionAuthlevel: Long?,
    val givenName: String?,
    val locale: String?,
    val aud: String?,
    val sessionChannel: String?,
    val userSalutation: String?,
    val exp: Long?,
    val iat: Long?,
    val familyName: String?,
    val custSegment: String?
)
