/*
 * Receives the outcome of getRenewToken: the new access and ID tokens, or a mapped login
 * exception.
 */
package nl.symevan.oce.enterprise.login.sdk;

import nl.symevan.oce.enterprise.login.sdk.exception.LoginException;

public interface TokenRefreshListener {
    void onTokenRefreshed(String newAccessToken, String idToken);
    void onTokenRefreshFailed(LoginException loginException);
}
