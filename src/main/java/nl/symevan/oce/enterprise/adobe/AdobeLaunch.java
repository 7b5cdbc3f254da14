package nl.symevan.oce.enterprise.adobe;

import nl.symevan.oce.enterprise.analytics.Analytics;
import nl.symevan.oce.enterprise.target.AdobeTarget;

/**
 * Interface for initializing and registration of Adobe services
 */
public interface AdobeLaunch {

    /**
     * Method to retrieve Analytics associated with the implementation
     * @return an instance of Analytics
     */
    Analytics getAnalytics();

    /**
     * Method to retrieve an instance of Target
     * @return an instance of AdobeTarget
     */
    AdobeTarget getTarget();

    /**
     * Method to register a MarketingID
     * @param marketingId to be registered
     */
    void registerMarketingID(String marketingId);

}
