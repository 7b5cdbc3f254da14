// Stand-in for the Adobe Mobile SDK's VisitorID (not served by any registry): one identifier
// synced through Identity.syncIdentifier.
package com.adobe.marketing.mobile;

public class VisitorID {
    public enum AuthenticationState {
        UNKNOWN,
        AUTHENTICATED,
        LOGGED_OUT
    }

    private final String idType;
    private final String id;
    private final AuthenticationState authenticationState;

    public VisitorID(final String idType, final String id, final AuthenticationState authenticationState) {
        this.idType = idType;
        this.id = id;
        this.authenticationState = authenticationState;
    }

    public String getIdType() {
        return idType;
    }

    public String getId() {
        return id;
    }

    public AuthenticationState getAuthenticationState() {
        return authenticationState;
    }
}
