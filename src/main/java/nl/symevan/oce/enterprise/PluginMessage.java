package nl.symevan.oce.enterprise;

import org.json.JSONArray;

/**
 * Used to pass event and args to {@link nl.symevan.oce.enterprise.CordovaFragment#onPluginEventReceived(String, JSONArray)}
 */

public class PluginMessage {

    /**
     * Either field may be null; CordovaFragment ignores messages with a null event.
     */
    private String event;
    private JSONArray args;

    public PluginMessage(String event, JSONArray args) {
        this.event = event;
        this.args = args;
    }

    public String getEvent() {
        return event;
    }

    public JSONArray getArgs() {
        return args;
    }
}
