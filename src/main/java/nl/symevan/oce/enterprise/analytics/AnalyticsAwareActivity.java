/*
 * Base activity that reports resume and pause to the Adobe lifecycle API. On each resume it also
 * fills in Target's screen parameters until they have been set.
 */
package nl.symevan.oce.enterprise.analytics;

import com.adobe.marketing.mobile.MobileCore;

import nl.symevan.oce.enterprise.IgnoreFontSizeActivity;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.adobe.AdobeLaunch;
import nl.symevan.oce.enterprise.target.AdobeTarget;

/**
 * Activity subclass with special logic about tracking using Adobe Analytics
 */
public abstract class AnalyticsAwareActivity extends IgnoreFontSizeActivity {

    @Override
    public void onResume() {
        super.onResume();
        // Null means no extra context data goes with the lifecycle start.
        MobileCore.lifecycleStart(null);
        initScreenParams();
    }

    /**
     * Method for initializing screen parameters.
     */
    private void initScreenParams() {
        AdobeLaunch adobeLaunch = ServiceProvider.getAdobeLaunch();
        AdobeTarget adobeTarget = adobeLaunch.getTarget();
        // Runs only while the target is not yet initialized, so the display metrics are read once
        // rather than on every resume. A null target is skipped.
        if(adobeTarget != null && !adobeTarget.isInitialized()) {
            adobeTarget.initializeScreenParams(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }

}
