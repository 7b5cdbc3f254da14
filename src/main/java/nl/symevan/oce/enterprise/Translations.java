/*
 * Looks up a string resource in a requested language without changing the app's own locale. It
 * uses a copied configuration and, when the language differs from the system one, a configuration
 * context.
 */
package nl.symevan.oce.enterprise;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Utility class to handle translations
 */
public final class Translations {

    // Hidden constructor to avoid instantiation
    private Translations() { }

    public static String getLocalizedString(final int resourceId, final String locale, final Context context) {
        // A zero resource id or a null context yields an empty string instead of throwing.
        if (resourceId == 0 || context == null) {
            return "";
        }

        // Copied so that setLocale below leaves the context's own configuration untouched.
        final Configuration configuration = new Configuration(context.getResources().getConfiguration());
        final Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = configuration.getLocales().get(0);
        } else {
            systemLocale = configuration.locale;
        }
        final String systemLocaleLanguage = systemLocale.getLanguage();
        final String localized;
        // Only the language part is compared: a system locale of fr-CH with "fr" uses the normal
        // context, while "de" builds a German configuration context.
        if (systemLocaleLanguage.equals(locale)) {
            localized = context.getText(resourceId).toString();
        } else {
            configuration.setLocale(new Locale(locale));
            final Context localizedContext = context.createConfigurationContext(configuration);
            localized = localizedContext.getText(resourceId).toString();
        }

        return localized;
    }
}
