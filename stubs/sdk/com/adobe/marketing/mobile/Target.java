// Stand-in for the Adobe Mobile SDK's Target extension (not served by any registry): with no
// Target server, every request is answered with its own default content on the caller's
// thread. Records what was asked (test hooks: getRequests, getParameters).
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.List;

public final class Target {
    private static final List<TargetRequest> requests = new ArrayList<>();
    private static final List<TargetParameters> parameters = new ArrayList<>();

    private Target() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.target");
    }

    public static void retrieveLocationContent(final List<TargetRequest> targetRequests,
                                               final TargetParameters targetParameters) {
        synchronized (requests) {
            requests.addAll(targetRequests);
            parameters.add(targetParameters);
        }
        for (final TargetRequest request : targetRequests) {
            if (request.getContentCallback() != null) {
                request.getContentCallback().call(request.getDefaultContent());
            }
        }
    }

    /** Every request retrieved so far, oldest first. */
    public static List<TargetRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The call-wide parameters of each retrieveLocationContent call, oldest first. */
    public static List<TargetParameters> getParameters() {
        synchronized (requests) {
            return new ArrayList<>(parameters);
        }
    }
}
