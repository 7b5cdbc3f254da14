/*
 * Base checked exception that the login SDK exception types below extend.
 */
package nl.symevan.oce.enterprise.login.sdk.exception;

public class LoginException extends Exception {
}
