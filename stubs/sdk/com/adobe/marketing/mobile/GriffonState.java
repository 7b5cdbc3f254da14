// Stand-in for the Adobe Griffon SDK's GriffonState (not served by any registry): this
// client's id and the current session id, published by Griffon as its shared state.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GriffonState {
    private final String clientId = UUID.randomUUID().toString();
    private volatile String sessionId;

    public String getClientId() {
        return clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    Map<String, Object> getGriffonSharedState() {
        final Map<String, Object> state = new HashMap<>();
        state.put("clientid", clientId);
        if (sessionId != null) {
            state.put("sessionid", sessionId);
        }
        return state;
    }
}
