/*
 * Deprecated enum pairing each authentication level name with a fixed integer exposed through its
 * level property.
 */
package com.dorvovex.loginsdk.enumerations

@Deprecated(message = "This class is no longer used and maintained. The int values might no longer be correct. You should use your own int values to set the auth level.")
enum class AuthLevel(val level: Int) {
    STANDARD(31),
    ONE_FACTOR(33),
    TWO_FACTOR(50),
    TWO_FACTOR_VALIDATED(60)
}
