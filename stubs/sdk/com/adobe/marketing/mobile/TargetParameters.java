// Stand-in for the Adobe Mobile SDK's TargetParameters (not served by any registry): the
// parameters sent with Target requests, copied when built.
package com.adobe.marketing.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TargetParameters {
    private final Map<String, String> parameters;

    private TargetParameters(final Map<String, String> parameters) {
        this.parameters = Collections.unmodifiableMap(new HashMap<>(parameters));
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public static class Builder {
        private Map<String, String> parameters = new HashMap<>();

        public Builder parameters(final Map<String, String> parameters) {
            this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
            return this;
        }

        public TargetParameters build() {
            return new TargetParameters(parameters);
        }
    }
}
