/*
 * Supported languages, each holding a language and country code for module-internal use.
 */
package com.dorvovex.loginsdk.enumerations

enum class Language(internal val languageCode: String, internal val countryCode: String) {
    EN("en", "UK"),
    DE("de", "CH"),
    FR("fr", "CH"),
    IT("it", "CH")
}
