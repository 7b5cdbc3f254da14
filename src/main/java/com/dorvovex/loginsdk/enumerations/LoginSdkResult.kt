/*
 * Sealed outcome of an SDK operation: Success carrying a possibly null response, or Failure
 * carrying a LoginSdkError.
 */
package com.dorvovex.loginsdk.enumerations

import com.dorvovex.loginsdk.data.LoginSdkResponse

sealed class LoginSdkResult {

    class Success(val response: LoginSdkResponse?) : LoginSdkResult()
    class Failure(val error: LoginSdkError) : LoginSdkResult()
}
