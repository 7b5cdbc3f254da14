// Stand-in for the Adobe Mobile SDK's EventData (not served by any registry): read access to
// an event's data or a shared state.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

public class EventData {
    private final Map<String, Object> data;

    public EventData(final Map<String, Object> data) {
        this.data = new HashMap<>(data);
    }

    /** The value under key; VariantException when it is missing or not a String. */
    public String getString2(final String key) throws VariantException {
        final Object value = data.get(key);
        if (!(value instanceof String)) {
            throw new VariantException("Value of '" + key + "' is not a string: " + value);
        }
        return (String) value;
    }

    public Map<String, Object> toObjectMap() {
        return new HashMap<>(data);
    }
}
