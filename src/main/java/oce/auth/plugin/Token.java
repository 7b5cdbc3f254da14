package oce.auth.plugin;

/**
 * Object with new access and id tokens
 */
class Token {
    /**
     * Both fields are null when status is LOGGED_OUT or EXPIRED, and they serialize as JSON nulls.
     */
    private final String accessToken;
    private final String idToken;

    Token(final String accessToken, final String idToken) {
        this.accessToken = accessToken;
        this.idToken = idToken;
    }

    /**
     * Access token
     */
    public final String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Id token
     */
    public final String getIdToken() {
        return this.idToken;
    }
}
