/*
 * Exposes methods that page JavaScript can call once this object is registered on a web view as a
 * JavaScript interface, and forwards each call to the matching constructor callback. Username and
 * password are passed on only when they are non-null and non-empty. The other four calls carry no
 * data. Calls arrive on the web view's JavaScript bridge thread, not the main thread, so callbacks
 * that touch views must switch threads themselves.
 */
package com.dorvovex.loginsdk.webview

import android.util.Log
import android.webkit.JavascriptInterface

class WebViewBridge (
  private val setUsernameCallback: ((String) -> Unit),
  private val setPasswordCallback: ((String) -> Unit),
  private val hideLoadingScreenCallback: (() -> Unit),
  private val showBiometricDialogCallback: (() -> Unit),
  private val didFillUsernameCallback: (() -> Unit),
  private val didFillPasswordCallback: (() -> Unit)
) {

  companion object {
    private const val TAG = "WebViewBridge"
  }

  @JavascriptInterface
  fun readUsername(username: String?) {
    if (!username.isNullOrEmpty()) {
      Log.d(TAG, "Got username: $username")
      setUsernameCallback(username)
    }
  }

  @JavascriptInterface
  fun readPassword(password: String?) {
    if (!password.isNullOrEmpty()) {
      Log.d(TAG, "Got password.")
      setPasswordCallback(password)
    }
  }

  @JavascriptInterface
  fun hideLoadingScreen() {
    Log.d(TAG, "should hideLoadingScreen")
    hideLoadingScreenCallback()
  }

  @JavascriptInterface
  fun showBiometricDialog() {
    Log.d(TAG, "should showBiometricDialog")
    showBiometricDialogCallback()
  }

  @JavascriptInterface
  fun didFillUsername() = didFillUsernameCallback()

  @JavascriptInterface
  fun didFillPassword() = didFillPasswordCallback()
}
