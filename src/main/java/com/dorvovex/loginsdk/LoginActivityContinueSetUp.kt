/*
 * Runs the token check for a LoginActivity in a coroutine and reports each outcome back to the
 * activity on the main thread. continueSetUpCoroutine calls AuthTokenLoader.checkTokensAsync with
 * LoginSDK.forceNew. A non-null token passes LoginSDK.response to notifyParent, and a null token
 * cancels the login as dismissed. Each exception type leads either to cancelLogin with a matching
 * LoginSdkError or to a fresh web login.
 */
package com.dorvovex.loginsdk

import android.util.Log
import com.dorvovex.loginsdk.enumerations.LoginSdkError
import com.dorvovex.loginsdk.exception.InvalidUrlException
import com.dorvovex.loginsdk.exception.NetworkRequestException
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException
import com.dorvovex.loginsdk.exception.TokenResponseException
import com.dorvovex.loginsdk.exception.TokenSSOException
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.webview.AuthTokenLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Checks the auth tokens (from cache or freshly fetched) and hands the result or an error to
 * the calling activity
 *
 */
internal suspend fun CoroutineScope.continueSetUpCoroutine(activity: LoginActivity) {
  // The outer try catches failures raised while the result is being delivered. It cancels this
  // scope with that exception, using an empty message if the exception has none.
  try {
    try {
      val accessToken = AuthTokenLoader.checkTokensAsync(LoginSDK.forceNew)
      if (accessToken != null) {
        // Activity callbacks run on Dispatchers.Main, so every branch switches context before
        // calling into the activity.
        withContext(Dispatchers.Main) {
          notifyParentWithResponse(activity)
        }
      } else {
        withContext(Dispatchers.Main) {
          cancelLoginDismissed(activity)
        }
      }
    } catch (e: NetworkRequestException) {
      withContext(Dispatchers.Main) {
        cancelLoginNetworkError(activity, e)
      }
    } catch (e: TokenResponseException) {
      // problem while fetching
      withContext(Dispatchers.Main) {
        resumeLoginFlow(activity)
      }
    } catch (e: TokenSSOException) {
      withContext(Dispatchers.Main) {
        resumeLoginFlowAfterCheck(activity)
      }
    } catch (e: InvalidUrlException) {
      withContext(Dispatchers.Main) {
        cancelLoginInvalidUrl(activity)
      }
    } catch (e: TokenInvalidGrantException) {
      withContext(Dispatchers.Main) {
        resumeLoginFlowFallback(activity)
      }
    } catch (e: ValidationException) {
      withContext(Dispatchers.Main) {
        cancelLoginValidationError(activity, e)
      }
    } catch (e: Exception) {
      // Because it comes after the specific types, this catch handles every other failure from the
      // token check and reports it as SdkError.
      withContext(Dispatchers.Main) {
        cancelLoginSdkError(activity, e)
      }
    }
  } catch (e: Exception) {
    // reporting the error itself failed
    cancel(e.message ?: "", e)
  }
}

private fun CoroutineScope.notifyParentWithResponse(activity: LoginActivity) {
    activity.notifyParent(LoginSDK.response)
}

private fun CoroutineScope.cancelLoginDismissed(activity: LoginActivity) {
    activity.cancelLogin(LoginSdkError.LoginDismissed())
}

private fun CoroutineScope.cancelLoginNetworkError(
    activity: LoginActivity,
    e: NetworkRequestException
) {
    // This requires the exception to carry a cause. Without one, the !! throws here, and the outer
    // catch turns that into a scope cancellation.
    activity.cancelLogin(LoginSdkError.NetworkRequestError(e.cause!!))
}

private fun CoroutineScope.resumeLoginFlow(activity: LoginActivity) {
    // Sets up the web view manager before starting the login. The token-response, SSO and
    // invalid-grant paths all run this same two-step sequence.
    activity.setupWebViewManager()
    activity.startActualLogin()
}

private fun CoroutineScope.resumeLoginFlowAfterCheck(activity: LoginActivity) {
    activity.setupWebViewManager()
    activity.startActualLogin()
}

private fun CoroutineScope.cancelLoginInvalidUrl(activity: LoginActivity) {
    activity.cancelLogin(LoginSdkError.InvalidUrlError())
}

private fun CoroutineScope.resumeLoginFlowFallback(activity: LoginActivity) {
    activity.setupWebViewManager()
    activity.startActualLogin()
}

private fun CoroutineScope.cancelLoginValidationError(
    activity: LoginActivity,
    e: ValidationException
) {
    activity.cancelLogin(LoginSdkError.ValidationError(e))
}

private fun CoroutineScope.cancelLoginSdkError(
    activity: LoginActivity,
    e: Exception
) {
    // Logs a warning only for the generic-error path; the specific error paths report without
    // logging.
    Log.w("LoginActivity", "failure on \"AuthTokenLoader.checkTokensAsync(Boolean)\"", e)
    activity.cancelLogin(LoginSdkError.SdkError(e))
}
