package com.dorvovex.loginsdk.exception

/**
 * Thrown when biometric login is asked for a phone-number username.
 */
class InvalidUserNameException : RuntimeException()
