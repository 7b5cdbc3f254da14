// Stand-in for the Adobe Mobile SDK's EventType (not served by any registry): an event's type name.
package com.adobe.marketing.mobile;

public final class EventType {
    private final String name;

    EventType(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
