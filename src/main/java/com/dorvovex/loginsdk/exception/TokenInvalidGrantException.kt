package com.dorvovex.loginsdk.exception

/**
 * Thrown when the token endpoint answers invalid_grant.
 */
class TokenInvalidGrantException : RuntimeException()
