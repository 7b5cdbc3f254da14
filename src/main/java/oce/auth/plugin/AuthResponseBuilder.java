/*
 * Mutable builder that collects status, token, SCN and customer segment through chained setters
 * and passes them unchanged to the AuthResponse constructor.
 */
package oce.auth.plugin;

/**
 * Builder for AuthResponse object
 */
public class AuthResponseBuilder {

    private TokenStateEnum status;
    private Token token;
    private Long representsOwnerScn;
    private String customerSegment;

    public AuthResponseBuilder setStatus(final TokenStateEnum status) {
        this.status = status;
        return this;
    }

    public AuthResponseBuilder setToken(final Token token) {
        this.token = token;
        return this;
    }

    public AuthResponseBuilder setRepresentsOwnerScn(final Long representsOwnerScn) {
        this.representsOwnerScn = representsOwnerScn;
        return this;
    }

    public AuthResponseBuilder setCustomerSegment(final String customerSegment) {
        this.customerSegment = customerSegment;
        return this;
    }

    /**
     * Unset fields stay null, but status must be set, because the constructor reads its
     * ordinalValue.
     */
    public AuthResponse createAuthResponse() {
        return new AuthResponse(status, token, representsOwnerScn, customerSegment);
    }
}
