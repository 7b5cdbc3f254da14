// Stand-in for the Adobe Mobile SDK's Event (not served by any registry): what the stand-in
// hub (MobileCore.dispatchEvent) hands to listeners. The hub numbers events as it dispatches them.
package com.adobe.marketing.mobile;

import java.util.Map;
import java.util.UUID;

public class Event {
    private final String name;
    private final EventType eventType;
    private final EventSource eventSource;
    private final Map<String, Object> eventData;
    private final String uniqueIdentifier = UUID.randomUUID().toString();
    private final long timestamp = System.currentTimeMillis();
    private volatile int eventNumber;

    public Event(final String name, final String type, final String source, final Map<String, Object> eventData) {
        this.name = name;
        this.eventType = new EventType(type);
        this.eventSource = new EventSource(source);
        this.eventData = eventData;
    }

    public String getName() {
        return name;
    }

    public EventType getEventType() {
        return eventType;
    }

    public EventSource getEventSource() {
        return eventSource;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    /** The data wrapped as EventData, or null when the event has none. */
    public EventData getData() {
        return eventData == null ? null : new EventData(eventData);
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** 0 until the hub dispatches the event. */
    public int getEventNumber() {
        return eventNumber;
    }

    void setEventNumber(final int eventNumber) {
        this.eventNumber = eventNumber;
    }
}
