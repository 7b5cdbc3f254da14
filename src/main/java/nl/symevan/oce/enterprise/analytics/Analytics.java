package nl.symevan.oce.enterprise.analytics;

import java.util.Map;

/**
 * Interface for Adobe Analytics
 */
public interface Analytics {

    /**
     * Tracking method for taking the states
     * @param state the name of the state
     * @param contextData the context data of the state
     */
    void trackState(String state, Map<String, String> contextData);

    /**
     * Tracking method for taking the action
     * @param action the name of the action
     * @param contextData the context data of the action
     */
    void trackAction(String action, Map<String, String> contextData);

}
