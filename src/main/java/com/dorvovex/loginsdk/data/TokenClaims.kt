/*
 * Holds the claims found under the tokenClaims key of a LoginSdkResponse, each read by Gson from
 * the JSON key named in its SerializedName annotation.
 */
package com.dorvovex.loginsdk.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a claim missing from the JSON stays null
 * rather than failing; exp, iat and the fields typed Long expect JSON numbers.
 */
data class TokenClaims(
    @SerializedName("sub")
    var sub: String? = null,

    @SerializedName("birthdate")
    var birthdate: String? = null,

    @SerializedName("representsOwnerScn")
    var representsOwnerScn: Long? = null,

    @SerializedName("userReglevel")
    var userReglevel: Long? = null,

    @SerializedName("iss")
    var iss: String? = null,

    @SerializedName("sessionAuthlevel")
    var sessionAuthlevel: Long? = null,

    @SerializedName("givenName")
    var givenName: String? = null,

    @SerializedName("locale")
    var locale: String? = null,

    @SerializedName("aud")
    var aud: String? = null,

    @SerializedName("sessionChannel")
    var sessionChannel: String? = null,

    @SerializedName("userSalutation")
    var userSalutation: String? = null,

    @SerializedName("exp")
    var exp: Long? = null,

    @SerializedName("iat")
    var iat: Long? = null,

    @SerializedName("familyName")
    var familyName: String? = null,

    @SerializedName("custSegment")
    var custSegment: String? = null,
)
