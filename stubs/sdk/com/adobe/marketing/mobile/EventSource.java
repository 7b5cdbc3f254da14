// Stand-in for the Adobe Mobile SDK's EventSource (not served by any registry): an event's source name.
package com.adobe.marketing.mobile;

public final class EventSource {
    private final String name;

    EventSource(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
