/*
 * Deprecated enum associating each registration level name with a fixed integer exposed through
 * its level property.
 */
package com.dorvovex.loginsdk.enumerations

@Deprecated(message = "This class is no longer used and maintained. The int values might no longer be correct. You should use your own int values to set the reg level.")
enum class RegLevel(val level: Int) {
    ANYONE(0),
    AGENT_VALIDATED(25),
    ASSET_VALIDATED(30),
    LETTER_VALIDATED(40)
}
