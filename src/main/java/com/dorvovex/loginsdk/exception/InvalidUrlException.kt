package com.dorvovex.loginsdk.exception

/**
 * Thrown when a login, token or redirect URL cannot be parsed.
 */
class InvalidUrlException(message: String, cause: Throwable) : RuntimeException(message, cause)
