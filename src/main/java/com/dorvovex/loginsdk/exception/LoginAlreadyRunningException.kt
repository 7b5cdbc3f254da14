package com.dorvovex.loginsdk.exception

/**
 * Thrown when a login activity is started while another one is running.
 */
class LoginAlreadyRunningException(message: String) : RuntimeException(message)
