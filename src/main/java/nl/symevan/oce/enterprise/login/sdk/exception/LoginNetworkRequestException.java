/*
 * Subtype of LoginException that declares no fields, constructors or methods.
 */
package nl.symevan.oce.enterprise.login.sdk.exception;

public class LoginNetworkRequestException extends LoginException {
}
