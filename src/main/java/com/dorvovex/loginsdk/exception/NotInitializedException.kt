package com.dorvovex.loginsdk.exception

/**
 * Thrown when the SDK is used before initWithContext has finished.
 */
class NotInitializedException(message: String) : RuntimeException(message)
