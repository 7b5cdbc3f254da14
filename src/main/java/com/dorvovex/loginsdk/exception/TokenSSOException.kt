package com.dorvovex.loginsdk.exception

/**
 * Thrown when the cookie-based silent login stops early or returns an error.
 */
class TokenSSOException(message: String) : RuntimeException(message)
