// Stand-in for the Adobe Mobile SDK's Identity extension (not served by any registry): records
// synced identifiers (test hook: getSyncedIdentifiers) and announces each sync on the hub.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Identity {
    private static final List<VisitorID> syncedIdentifiers = new ArrayList<>();

    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.identity");
    }

    public static void syncIdentifier(final String identifierType, final String identifier,
                                      final VisitorID.AuthenticationState authenticationState) {
        synchronized (syncedIdentifiers) {
            syncedIdentifiers.add(new VisitorID(identifierType, identifier, authenticationState));
        }
        final Map<String, Object> data = new HashMap<>();
        data.put("visitoridentifiers", Collections.singletonMap(identifierType, identifier));
        data.put("authenticationstate", String.valueOf(authenticationState));
        MobileCore.dispatchEvent(new Event("Identity Sync", "com.adobe.eventType.identity",
                "com.adobe.eventSource.requestIdentity", data), null);
    }

    /** Every synced identifier, oldest first. */
    public static List<VisitorID> getSyncedIdentifiers() {
        synchronized (syncedIdentifiers) {
            return new ArrayList<>(syncedIdentifiers);
        }
    }
}
