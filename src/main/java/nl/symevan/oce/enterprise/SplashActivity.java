/*
 * Launch screen that draws nothing. It turns on web view debugging for debuggable builds, then
 * starts MainActivity and finishes itself, so going back does not return to it.
 */
package nl.symevan.oce.enterprise;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.webkit.WebView;

import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;

public class SplashActivity extends AnalyticsAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows webview debugging with browser DevTools
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        continueWithApp();
    }

    private void continueWithApp() {
        // Start main activity and finish
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
