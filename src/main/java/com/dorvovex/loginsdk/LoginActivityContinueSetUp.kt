package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.exception.InvalidUrlException
import com.dorvovex.loginsdk.exception.NetworkRequestException
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException
import com.dorvovex.loginsdk.exception.TokenResponseException
import com.dorvovex.loginsdk.exception.TokenSSOException
import com.dorvovex.loginsdk.exception.ValidationException
import com.dorvovex.loginsdk.helper.logindata.LoginDataStorageManager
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
internal suspend fun CoroutineScope.continueSetUp(activity: LoginActivity) {
  // The outer catch handles failures raised while reporting an error, such as a failing switch to
  // Main, and cancels this scope with that exception as the cause.
  try {
    try {
      // Runs on the caller's dispatcher. Every UI call below switches to Dispatchers.Main first.
      val accessToken = AuthTokenLoader.checkTokensAsync(LoginSDK.forceNew)
      if (accessToken != null) {
        withContext(Dispatchers.Main) {
          activity.mShowProgressBar(false)
          LoginSDK.response = Response()
          LoginSDK.response.authToken = accessToken
          LoginSDK.response.isLoginSuccess = true
          // Offers biometrics only with hardware, a non-blank user name and biometric login not
          // yet active. Then the dialog callbacks set accessToken and notify the parent.
          if (LoginSDK.hasBiometricHardware && LoginSDK.userName !== null && !LoginSDK.userName.isNullOrBlank() && !LoginSDK.biometricLoginActive) {
            activity.mShowBiometricsDialog(accessToken)
          } else {
            // Set before notifyParent so the parent can already read it.
            LoginSDK.accessToken = accessToken
            activity.notifyParent(LoginSDK.response)
          }
        }
      } else {
        // A null token is reported as no registered application, not as an exception.
        withContext(Dispatchers.Main) {
          activity.mShowProgressBar(false)
          activity.mShowError(activity.getString(R.string.sdk_no_application_has_been_registered), null)
        }
      }
    } catch (e: NetworkRequestException) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        // Appends the configured OIDC server URL so the unreachable host is visible.
        activity.mShowError(activity.getString(R.string.sdk_server_not_reachable) + "\n(URL: ${LoginDataStorageManager.getOIDCServer(activity.applicationContext)})", e)
      }
    } catch (e: TokenResponseException) {
      // problem while fetching
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_problem_while_fetching_token), null)
      }
    } catch (e: TokenSSOException) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_problem_during_sso), null)
      }
    } catch (e: InvalidUrlException) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_invalid_url_received_from_oidc), null)
      }
    } catch (e: TokenInvalidGrantException) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_token_invalid_grant), null)
      }
    } catch (e: ValidationException) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_jwt_validation_error), e)
      }
    } catch (e: Exception) {
      withContext(Dispatchers.Main) {
        activity.mShowProgressBar(false)
        activity.mShowError(activity.getString(R.string.sdk_other_error), e)
      }
    }
  } catch (e: Exception) {
    // reporting the error itself failed
    cancel(e.message ?: "", e)
  }
}
