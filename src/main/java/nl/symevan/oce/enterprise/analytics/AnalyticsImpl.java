package nl.symevan.oce.enterprise.analytics;

import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.MobileCore;

import java.util.Map;

/**
 * Implementation class for Adobe Analytics that implements the {@link Analytics} interface
 */
public class AnalyticsImpl implements Analytics {

    /**
     * AnalyticsImpl constructor
     * @throws InvalidInitException thrown if the initialization are not called properly
     */
    public AnalyticsImpl() throws InvalidInitException {
        // Registers the Analytics extension. AdobeLaunchImpl builds this before MobileCore.start,
        // so the extension is started with the others.
        com.adobe.marketing.mobile.Analytics.registerExtension();
    }

    @Override
    public void trackState(String state, Map<String, String> contextData) {
        MobileCore.trackState(state, contextData);
    }

    @Override
    public void trackAction(String action, Map<String, String> contextData) {
        MobileCore.trackAction(action, contextData);
    }

}
