package com.dorvovex.loginsdk.exception

/**
 * Wraps an unexpected failure inside the SDK.
 */
class SdkException(cause: Throwable) : RuntimeException(cause)
