// Stand-in for the Adobe Mobile SDK's VisitorID (not served by any registry): one identifier
// synced through Identity.syncIdentifier.
package com.adobe.marketing.mobile;

public class VisitorID {
    public enum AuthenticationState {
        UNKNOWN,
        AUTHENTICATED,
        LOGGED_OUT
    }

    private final String id;

    public VisitorID(final String idType, final String id, final AuthenticationState authenticationState) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
