package com.dorvovex.loginsdk.helper.localization

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.dorvovex.loginsdk.enumerations.Language
import java.util.Locale

/**
 * changes the locale used by an activity.
 */
object SdkLocaleManager {

    /**
     * recreates the activity when its locale is not the passed language code and country code.
     */
    internal fun changeLocale(language: Language, activity: Activity) : Boolean {
        // check if you need to update the activity's locale to something different
        val currentLocale = ConfigurationCompat.getLocales(activity.resources.configuration)[0]
        // Both sides go through Locale, so the language codes are normalized alike. The language
        // and the country must both match to skip the change.
        if (
            currentLocale?.language == Locale(language.languageCode).language
            &&
            currentLocale?.country == language.countryCode
        ) {
            // no need to update the locale
            return false
        }

        // get a copy of the systems configuration
        val systemsConf = getConfiguration()

        // apply the new locale to the configuration
        setLocale(systemsConf, Locale(language.languageCode, language.countryCode))

        // create a context with the updated configuration
        activity.createConfigurationContext(systemsConf)

        // recreate the activity so that the new language gets applied (attachBaseContext sets it)
        activity.recreate()

        // True tells the caller that the activity is being recreated. False means the locale
        // already matched and nothing was touched.
        return true
    }

    /**
     * sets the new locale with the given configuration.
     *
     * @param conf the configuration that needs a new locale.
     * @param newLocale the new locale that should be applied to the configuration.
     */
    private fun setLocale(conf: Configuration, newLocale : Locale) {
        conf.setLocale(newLocale)
    }

    /**
     * returns a copy of the systems configuration, which is shared and stays unchanged
     */
    private fun getConfiguration(): Configuration {
        return Configuration(Resources.getSystem().configuration)
    }
}
