/*
 * Sealed hierarchy of failure kinds, so an exhaustive when must handle all eight subclasses; three
 * of them carry the underlying Throwable as cause.
 */
package com.dorvovex.loginsdk.enumerations

sealed class LoginSdkError {

    class LoginDismissed : LoginSdkError()
    class TokenSSOError: LoginSdkError()
    class InvalidUrlError: LoginSdkError()
    class TokenResponseError: LoginSdkError()
    class TokenInvalidGrantError: LoginSdkError()
    class NetworkRequestError(val cause: Throwable) : LoginSdkError()
    class ValidationError(val cause: Throwable) : LoginSdkError()
    class SdkError(val cause: Throwable) : LoginSdkError()

}
