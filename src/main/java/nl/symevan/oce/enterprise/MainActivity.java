/*
 * Starts the main screen after the splash. It inflates the main layout, creates a RouterImpl and
 * asks the shared Settings whether the terms were accepted; the router then shows either the main
 * screen or the terms.
 */
package nl.symevan.oce.enterprise;

import android.os.Bundle;

import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.routers.RouterImpl;
import nl.symevan.oce.enterprise.settings.Settings;

/**
 * Main activity of the application
 */
public class MainActivity extends AnalyticsAwareActivity {

    private Router router;

    /**
     * Shows the main screen if the terms were accepted, otherwise the terms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        router = new RouterImpl();
        // Relies on ServiceProvider being filled, which OCEApplication.onCreate does before any
        // activity is created.
        Settings settings = ServiceProvider.getSettings();
        if (settings.getBool(Constants.OCE_SETTINGS_ACCEPTED_TOS, getApplicationContext())) {
            router.showMain(this);
        } else {
            router.showTerms(this);
        }
    }
}
