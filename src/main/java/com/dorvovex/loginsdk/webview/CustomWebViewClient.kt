package com.dorvovex.loginsdk.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.enumerations.LoginCase
import com.dorvovex.loginsdk.extensions.endsWithFromCollection

import java.io.IOException

import javax.net.ssl.SSLException

@Suppress("SameParameterValue")
internal class CustomWebViewClient(
    private val webView: WebView,
    private val openPdf: (url: String) -> Boolean,
    private val setLoadingScreenState: (state: Boolean) -> Unit,
    private val loginSuccessfulCallback: (url: String) -> Boolean,
    private val failedToConnectCallback: (error: Throwable) -> Unit,
    private val logoutSuccessfulCallback: () -> Unit
) : WebViewClient() {

    companion object {
        private const val TAG = "CustomWebViewClient"
    }

    internal var username: String? = null
    internal var password: String? = null
    internal var fillUsername: Boolean = false
    /**
     * Defaults mean the password is filled but the username is not unless enabled.
     */
    internal var fillPassword: Boolean = true

    /**
     * Applied to the username field after filling, so the user cannot edit the filled value.
     */
    internal var readOnly: Boolean = false
    internal var autosubmit: Boolean = false

    internal var shouldShowBiometricPrompt: Boolean = false

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        Log.v(TAG, "CustomWebViewClient: shouldInterceptRequest(): url: ${request?.url?.toString()}")
        // Runs on every resource request, so the typed username and password are read back through
        // the bridge while the user edits the form. The password is not read when the
        // anmeldentoken element is present.
        runScript("""
				var usernameField = document.getElementById('username');
				var passwordField = document.getElementById('password');
				var anmeldenTokenButton = document.getElementById('anmeldentoken');
				
				//console.log("Reading username");
				//console.log("Username field: " + usernameField);
				
				if (usernameField && usernameField.tagName == "INPUT") {
					//console.log("Username value: " + usernameField);
					window.Android.readUsername(usernameField.value);
				}
				if (passwordField && passwordField.tagName == "INPUT" && !anmeldenTokenButton) {
					window.Android.readPassword(passwordField.value);
				}
				true;
			""")

        val shouldInterceptRequest = super.shouldInterceptRequest(view, request)
        Log.v(TAG, "CustomWebViewClient: shouldInterceptRequest() return: $shouldInterceptRequest")
        return shouldInterceptRequest
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?, webResourceRequest: WebResourceRequest?
    ): Boolean = shouldOverrideUrlLoading(webResourceRequest?.url?.toString()) {
        super.shouldOverrideUrlLoading(view, webResourceRequest)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // From API 24 the framework calls the WebResourceRequest overload, so this one defers to
        // super there to avoid handling the same URL twice.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.shouldOverrideUrlLoading(view, url)
        } else {
            shouldOverrideUrlLoading(url) { super.shouldOverrideUrlLoading(view, url) }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.v(TAG, "CustomWebViewClient: onPageStarted(): url: $url")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.v(TAG, "CustomWebViewClient: onPageFinished(): url: $url")
        // During logout every finished page counts as success and the autofill script is skipped.
        // The page that reaches the redirect URI is also left untouched.
        when (LoginSDK.loginCase) {
            LoginCase.LOGOUT -> {
                logoutSuccessfulCallback()
                return
            }
            else -> if (url?.startsWith(LoginSDK.currentRequest.redirectUri!!) == true) {
                super.onPageFinished(view, url)
                return
            }
        }

        // Escape backslashes and quotes so the values fit inside JS string literals
        val usernameJs = username?.replace("\\", "\\\\")?.replace("\"", "\\\"")
        val passwordJs = password?.replace("\\", "\\\\")?.replace("\"", "\\\"")
        // Branch order matters. A visible error message stops autofill, the biometric prompt takes
        // precedence over filling the username, and a page with both fields fills only the
        // username. The Kotlin Booleans are inserted as JavaScript true/false literals.
        runScript("""
				var errorField = document.getElementById('errors');
				var errorFieldNew = document.getElementById('errorMessage');
				var usernameField = document.getElementById('username');
				var anmeldenButton = document.getElementById('anmelden');
				var continueButtonNew = document.getElementById('continueButton');
				var submitButtonNew = document.getElementById('submitButton');
				var passwordField = document.getElementById('password');
				if (errorField && errorField.type != "hidden") {
					window.Android.hideLoadingScreen();
				} else if (errorFieldNew && errorFieldNew.type != "hidden" && window.getComputedStyle(errorFieldNew).opacity != '0' && window.getComputedStyle(errorFieldNew.parentElement).opacity != '0') {
					window.Android.hideLoadingScreen();
				} else if (usernameField && usernameField.type != "hidden" && !usernameField.readOnly && usernameField.tagName == "INPUT" && $shouldShowBiometricPrompt) {
					window.Android.showBiometricDialog();
					true;
				} else if (usernameField && usernameField.type != "hidden" && !usernameField.readOnly && usernameField.tagName == "INPUT" && ${fillUsername && usernameJs != null}) {
					usernameField.value = "$usernameJs";
					usernameField.readOnly = $readOnly;
					window.Android.didFillUsername();
					if ($autosubmit) {
						if (anmeldenButton && anmeldenButton.type != "hidden" && !anmeldenButton.disabled && ((anmeldenButton.tagName == "INPUT") || (anmeldenButton.tagName == "BUTTON"))) {
							anmeldenButton.click();
							true;
						} else if (continueButtonNew && continueButtonNew.type != "hidden" && !continueButtonNew.disabled && ((continueButtonNew.tagName == "INPUT") || (continueButtonNew.tagName == "BUTTON"))) {
							continueButtonNew.click();
							true;
						} else {
							window.Android.hideLoadingScreen();
						}
					} else {
						window.Android.hideLoadingScreen();
					}
				} else if (passwordField && passwordField.type != "hidden" && !passwordField.readOnly && ${fillPassword && passwordJs != null}) {
					passwordField.value = "$passwordJs";
					window.Android.didFillPassword();
					if ($autosubmit) {
						if (anmeldenButton && anmeldenButton.type != "hidden" && !anmeldenButton.disabled && ((anmeldenButton.tagName == "INPUT") || (anmeldenButton.tagName == "BUTTON"))) {
							anmeldenButton.click();
							true;
						} else if (submitButtonNew && submitButtonNew.type != "hidden" && !submitButtonNew.disabled && ((submitButtonNew.tagName == "INPUT") || (submitButtonNew.tagName == "BUTTON"))) {
							submitButtonNew.click();
							true;
						} else {
							window.Android.hideLoadingScreen();
						}
					} else {
						window.Android.hideLoadingScreen();
					}
				} else {
					window.Android.hideLoadingScreen();
				}
			""")

        super.onPageFinished(view, url)
    }

    override fun onReceivedError(
        view: WebView?, request: WebResourceRequest?, error: WebResourceError?
    ) {
        // Sub-resource failures such as images or scripts are logged and otherwise ignored; only
        // main-frame errors report a connection failure.
        if (request != null && !request.isForMainFrame) {
            Log.v(
                TAG, "onRecievedError(): ignored: " +
                        "url: ${request.url}, description: ${error?.description}"
            )
            super.onReceivedError(view, request, error)
            return
        }

        // failingUrl is null here because the URL is taken from the request when logging.
        onReceivedError(
            error?.errorCode, error?.description?.toString(), null, request
        ) { super.onReceivedError(view, request, error) }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // From API 23 the WebResourceError overload receives these errors, so this one only
        // handles older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        } else {
            onReceivedError(errorCode, description, failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    override fun onReceivedHttpError(
        view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
    ) {
        // Only these exact codes are logged and swallowed; any other status, such as 404 or 503,
        // goes to super. Neither path reports a failure to the caller.
        when (errorResponse?.statusCode) {
            null -> Log.v(TAG, "onReceivedHttpError(): statusCode: NULL")
            100 -> Log.v(TAG, "onReceivedHttpError(): statusCode: ${errorResponse.statusCode}")
            200 -> Log.v(TAG, "onReceivedHttpError(): statusCode: ${errorResponse.statusCode}")
            300 -> Log.v(TAG, "onReceivedHttpError(): statusCode: ${errorResponse.statusCode}")
            400 -> Log.v(TAG, "onReceivedHttpError(): statusCode: ${errorResponse.statusCode}")
            500 -> Log.v(TAG, "onReceivedHttpError(): statusCode: ${errorResponse.statusCode}")
            else -> super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    override fun onReceivedSslError(
        view: WebView?, handler: SslErrorHandler?, error: SslError?
    ) {
        Log.v(TAG, "onReceivedSslError(): $error")

        // Every SSL error is reported and the load is cancelled; the exception message is empty
        // when error is null.
        failedToConnectCallback(SSLException(error?.toString() ?: ""))
        handler?.cancel()
    }

    /**
     * Only the login redirect check runs before the PDF check, so a redirect URI matching the PDF
     * suffix still goes to loginSuccessfulCallback. A null redirectUri throws, so currentRequest
     * must hold one before any navigation. The Boolean returned tells the WebView whether the load
     * was handled and must not proceed.
     */
    private fun shouldOverrideUrlLoading(url: String?, defaultCallback: () -> Boolean): Boolean {
        Log.v(TAG, "CustomWebViewClient: shouldOverrideUrlLoading(): url: $url")

        return if (url?.startsWith(LoginSDK.currentRequest.redirectUri!!) == true) {
            loginSuccessfulCallback(url)
        } else if (url?.endsWithFromCollection(setOf(".pdf")) == true) {
            openPdf(url)
        } else defaultCallback()
    }

    private fun onReceivedError(
        errorCode: Int?, description: String?, failingUrl: String?, request: WebResourceRequest? = null,
        defaultCallback: () -> Unit
    ) {
        // Every listed code except ERROR_UNKNOWN is reported as an IOException. ERROR_UNKNOWN and
        // unlisted codes fall through to the default WebViewClient handling.
        when {
            // A null code arrives when the WebResourceError itself was null, and it is still
            // treated as a failure.
            errorCode == null -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, errorCode: NULL, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_AUTHENTICATION -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_AUTHENTICATION, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_BAD_URL -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_BAD_URL, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_CONNECT -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_CONNECT, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_FAILED_SSL_HANDSHAKE -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_FAILED_SSL_HANDSHAKE, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_FILE -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_FILE, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_FILE_NOT_FOUND -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_FILE_NOT_FOUND, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_HOST_LOOKUP -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_HOST_LOOKUP, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_IO -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_IO, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_PROXY_AUTHENTICATION -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_PROXY_AUTHENTICATION, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_REDIRECT_LOOP -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_REDIRECT_LOOP, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_TIMEOUT -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_TIMEOUT, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_TOO_MANY_REQUESTS -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl},  " +
                        "errorCode: ERROR_TOO_MANY_REQUESTS, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_UNKNOWN -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_UNKNOWN, description: ${description.toString()}")
                defaultCallback()
            }
            errorCode == ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_UNSUPPORTED_AUTH_SCHEME, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            errorCode == ERROR_UNSUPPORTED_SCHEME -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_UNSUPPORTED_SCHEME, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            // ERROR_UNSAFE_RESOURCE only exists from API 26, hence the version check before
            // comparing.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && errorCode == ERROR_UNSAFE_RESOURCE -> {
                Log.v(TAG, "onReceivedError(): " +
                        "url: ${request?.url ?: failingUrl}, " +
                        " errorCode: ERROR_UNSAFE_RESOURCE, description: ${description.toString()}")
                failedToConnectCallback(IOException(description ?: ""))
            }
            else -> defaultCallback()
        }
    }

    /**
     * Posting to the WebView's thread is required because shouldInterceptRequest runs off the UI
     * thread and evaluateJavascript must be called on it. The result is the JSON of the script's
     * last expression. Only the string "true" keeps the loading screen up, so branches that click
     * or show the biometric dialog end with "true;" and every other outcome hides it.
     */
    private fun runScript(script: String) {
        webView.post(object : Runnable {
            override fun run() {
                webView.evaluateJavascript(
                    script
                ) { value ->
                    if (value != "true")
                        setLoadingScreenState(false)
                }
            }
        })
    }
}
