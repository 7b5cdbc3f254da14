/*
 * Sets up the Adobe Mobile SDK: it binds MobileCore to the application, registers the SDK
 * extensions, builds the Analytics and Target wrappers, then starts the core with an app ID read
 * from resources. The getters hand out those wrappers. registerMarketingID syncs an identifier
 * with the Identity extension and skips repeats. If any registration throws InvalidInitException,
 * the constructor only logs it, so fields not yet assigned stay null and the getters may return
 * null.
 */
package nl.symevan.oce.enterprise.adobe;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.adobe.marketing.mobile.Griffon;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.adobe.marketing.mobile.VisitorID;
import com.appsflyer.adobeextension.AppsFlyerAdobeExtension;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.adobe.target.AdobeTargetImpl;
import nl.symevan.oce.enterprise.analytics.Analytics;
import nl.symevan.oce.enterprise.analytics.AnalyticsImpl;
import nl.symevan.oce.enterprise.target.AdobeTarget;

/**
 * Implementation subclass for implementing the Adobe wrappers (Analytics and Target)
 */
public class AdobeLaunchImpl implements AdobeLaunch {
    /**
     * Stays null if initialization fails before it is assigned, so callers of the getters need a
     * null check.
     */
    private Analytics mAnalytics;
    private AdobeTargetImpl mAdobeTarget;
    /**
     * The last identifier sent to Identity. It is null until the first sync and lets a repeated
     * value skip a second sync.
     */
    String mMarketingId = null;

    public AdobeLaunchImpl(final Context context){
        try{
            // The cast assumes the application context is an Application object, which the SDK
            // needs before any extension is used.
            MobileCore.setApplication((Application) context.getApplicationContext());

            /* Adobe Griffon initialization */
            Griffon.registerExtension();
            AppsFlyerAdobeExtension.registerExtension();
            com.adobe.marketing.mobile.Audience.registerExtension();

            // Both wrapper constructors register their own extension (Analytics and Target), so
            // they are built before MobileCore.start runs.
            mAnalytics = new AnalyticsImpl();
            mAdobeTarget = new AdobeTargetImpl((Application) context.getApplicationContext());

            UserProfile.registerExtension();
            Identity.registerExtension();
            com.adobe.marketing.mobile.Audience.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();
            String analyticsKey = context.getString(R.string.analytics_key);
            // Start comes after every registration, and the app ID from the string resource is
            // applied inside start's callback.
            MobileCore.start(o -> MobileCore.configureWithAppID(analyticsKey));
        } catch (InvalidInitException e) {
            // The failure is logged and construction still completes, leaving a partly set-up
            // instance.
            Log.e("Analytics","There was an error initializing Adobe", e);
        }
    }

    @Override
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    @Override
    public AdobeTarget getTarget(){
        return mAdobeTarget;
    }

    public void registerMarketingID(String marketingId) {
        // A null ID is ignored, and so is the last synced one. For example, registering "A" twice
        // syncs once, and a later "B" syncs and replaces it.
        if(marketingId != null && !marketingId.equals(mMarketingId)) {
            String idType = "idType";
            Identity.syncIdentifier(idType, marketingId, VisitorID.AuthenticationState.AUTHENTICATED);
            mMarketingId = marketingId;
        }
    }
}
