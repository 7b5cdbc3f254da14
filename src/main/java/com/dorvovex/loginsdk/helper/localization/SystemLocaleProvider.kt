package com.dorvovex.loginsdk.helper.localization

import android.content.res.Resources
import android.os.Build
import com.dorvovex.loginsdk.enumerations.Language
import java.util.Locale

object SystemLocaleProvider {

    /**
     * returns the system language.
     */
    @Suppress("DEPRECATION")
    internal fun getSystemLocale(): Locale {
        // From API 24 (N) the configuration holds a locale list, and its first entry is the
        // preferred locale. Older versions only have the deprecated single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    /**
     * returns a language if the systems language is one of the languages that are
     * supported from the SDK. Otherwise returns null.
     */
    internal fun getSystemLanguageOrNull(): Language? {
        // Only the language is compared and the country is ignored, so any region of a supported
        // language maps to that language.
        return when (getSystemLocale().language) {
            Locale(Language.DE.languageCode).language -> Language.DE
            Locale(Language.FR.languageCode).language -> Language.FR
            Locale(Language.IT.languageCode).language -> Language.IT
            Locale(Language.EN.languageCode).language -> Language.EN
            else-> null
        }
    }
}
