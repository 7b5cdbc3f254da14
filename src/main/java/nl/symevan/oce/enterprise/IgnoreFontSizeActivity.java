package nl.symevan.oce.enterprise;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Activity that keeps the font scale at 1, so the system font size setting does not change the
 * layout of the screens built on it.
 */
public class IgnoreFontSizeActivity extends RestoredActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only the font scale is overridden; every other value follows the system configuration.
        Configuration override = new Configuration();
        override.fontScale = 1f;
        applyOverrideConfiguration(override);
    }
}
