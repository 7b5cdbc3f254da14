package com.dorvovex.loginsdk.exception

/**
 * Thrown when the token endpoint returns nothing or an unreadable response.
 */
class TokenResponseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
