package com.dorvovex.loginsdk.exception

/**
 * Thrown when a server cannot be reached; the cause is the underlying I/O failure.
 */
class NetworkRequestException(message: String, cause: Throwable) : RuntimeException(message, cause)
