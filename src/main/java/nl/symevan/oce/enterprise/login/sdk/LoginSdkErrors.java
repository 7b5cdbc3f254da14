/*
 * Constant order matters, because each ordinal is also used as an activity result code.
 */
package nl.symevan.oce.enterprise.login.sdk;

public enum LoginSdkErrors {
    LOGIN_DISMISSED,
    INVALID_URL,
    NETWORK_REQUEST,
    SDK_ERROR,
    TOKEN_RESPONSE_ERROR,
    REFRESH_TOKEN_EXPIRED,
    UNKNOWN
}
