package nl.symevan.oce.enterprise.analytics;

import java.util.Map;

/**
 * Interface for Adobe Analytics
 */
public interface Analytics {

    /**
     * Tracking method for taking the states
     * @param json the name of the state
     * @param map the context data of the state
     */
    void trackState(String json, Map<String, String> map);

    /**
     * Tracking method for taking the action
     * @param json the name of the action
     * @param map the context data of the action
     */
    void trackAction(String json, Map<String, String> map);

}
