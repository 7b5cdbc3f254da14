/*
 * Loads the authentication token for the current login case into accessToken, then runs
 * loginSuccessfulCases on the UI thread. Each listed loading failure instead posts its matching
 * callback to the UI thread and ends the flow; a null callback means nothing happens.
 */
package com.dorvovex.loginsdk.webview

import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.exception.InvalidUrlException
import com.dorvovex.loginsdk.exception.NetworkRequestException
import com.dorvovex.loginsdk.exception.TokenInvalidGrantException
import com.dorvovex.loginsdk.exception.TokenResponseException
import com.dorvovex.loginsdk.exception.ValidationException

/**
 * Handles the flow related to a successful login using this sdk.
 */
internal suspend fun WebViewManager.loginSuccessfulFlow() {
    try {
        // retrieve authentication token
        val shouldGetRefreshToken =
            LoginSDK.loginCase == LoginCase.GETNEWREFRESHTOKEN || LoginSDK.loginCase == LoginCase.GETNEWREFRESHTOKENBIOMETRIC
        accessToken = AuthTokenLoader.loadAuthTokenAsync(
            shouldGetRefreshToken,
            urlParameterMap
        )
    } catch (ex: NetworkRequestException) {
        activity.runOnUiThread { failedToConnectCallback?.invoke(ex) }
        return
    } catch (ex: TokenResponseException) {
        activity.runOnUiThread { failedToParseTokenCallback?.invoke() }
        return
    } catch (ex: InvalidUrlException) {
        activity.runOnUiThread { invalidUriCallback?.invoke() }
        return
    } catch (ex: TokenInvalidGrantException) {
        activity.runOnUiThread { tokenInvalidGrantCallback?.invoke() }
        return
    } catch (ex: ValidationException) {
        activity.runOnUiThread { validationErrorCallback?.invoke(ex) }
        return
    }
    // Reached only when no listed exception was thrown; any other exception propagates to the
    // caller.
    activity.runOnUiThread { loginSuccessfulCases() }
}
