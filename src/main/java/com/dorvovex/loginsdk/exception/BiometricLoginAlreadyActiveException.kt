package com.dorvovex.loginsdk.exception

/**
 * Thrown when biometric login is activated while it is already active.
 */
class BiometricLoginAlreadyActiveException : RuntimeException()
