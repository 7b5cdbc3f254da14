/*
 * Unchecked exception that carries only a message, so throwing methods need not declare it.
 */
package nl.symevan.oce.enterprise.errors;

public class UrlNotManaged extends RuntimeException {
	public UrlNotManaged(String message) {
		super(message);
	}
}
