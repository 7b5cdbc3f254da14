/*
 * Holds a username, password and authToken as non-null, read-only values visible only within this
 * module.
 */
package com.dorvovex.loginsdk.data

import com.google.gson.annotations.SerializedName

data class UserAccount(
    @SerializedName("username")
    internal val username: String,
    @SerializedName("password")
    internal val password: String,
    @SerializedName("authToken")
    internal val authToken: String
)
