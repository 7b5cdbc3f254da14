// Stand-in for the Adobe Griffon SDK's GriffonEvent (not served by any registry): one message
// for the Griffon service (vendor, type, payload, time, sending client).
package com.adobe.marketing.mobile;

import java.util.Map;

public class GriffonEvent {
    /** Set by Griffon.sendEvent. */
    String clientId;
    private final String vendor;
    private final String type;
    private final Map<String, Object> payload;
    private final long timestamp;

    public GriffonEvent(final String vendor, final String type, final Map<String, Object> payload) {
        this(vendor, type, null, payload, System.currentTimeMillis());
    }

    public GriffonEvent(final String vendor, final String type, final String source,
                        final Map<String, Object> payload, final long timestamp) {
        this.vendor = vendor;
        this.type = type;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getClientId() {
        return clientId;
    }

    public String getVendor() {
        return vendor;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
