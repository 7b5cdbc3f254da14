/*
 * Holds a login token response that Gson reads from JSON, binding each property to the key in its
 * SerializedName annotation and parsing the nested tokenClaims object into TokenClaims.
 */
package com.dorvovex.loginsdk.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin emits a no-arg constructor and any key absent from
 * the JSON leaves its property null.
 */
data class LoginSdkResponse(
    @SerializedName("accessToken")
    var accessToken: String? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null,

    @SerializedName("tokenType")
    var tokenType: String? = null,

    @SerializedName("expiresIn")
    var expiresIn: Long? = null,

    @SerializedName("expiresOn")
    var expiresOn: Long? = null,

    @SerializedName("idToken")
    var idToken: String? = null,

    @SerializedName("header")
    var header: String? = null,

    @SerializedName("body")
    var body: String? = null,

    @SerializedName("footer")
    var footer: String? = null,

    @SerializedName("alg")
    var alg: String? = null,

    @SerializedName("tokenClaims")
    var tokenClaims: TokenClaims? = null,
)
