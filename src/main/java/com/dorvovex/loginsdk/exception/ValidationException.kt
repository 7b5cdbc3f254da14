package com.dorvovex.loginsdk.exception

/**
 * Thrown when a request misses required values.
 */
class ValidationException(message: String) : RuntimeException(message)
