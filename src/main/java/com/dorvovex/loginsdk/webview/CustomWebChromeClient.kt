/*
 * Lets pages in the host web view open popup windows through window.open by adding one extra web
 * view to parentView and handing it back in the WebViewTransport message. Only one popup exists at
 * a time: opening another replaces the previous one. Closing the popup, going back or calling
 * destroy clears the shared newView field. While a popup is open, setWebViewBack holds a callback
 * that tears it down, and it gets null once the popup is gone. Popup links ending in .pdf go to
 * openExternally instead of loading.
 */
package com.dorvovex.loginsdk.webview

import android.content.Context
import android.os.Build
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvovex.loginsdk.LollipopFixedWebView
import com.dorvovex.loginsdk.extensions.endsWithFromCollection

class CustomWebChromeClient(
  private val context: Context,
  private val parentView: ViewGroup,
  internal val openExternally: (url: String) -> Boolean,
  private val setWebViewBack: (((() -> Unit)?) -> Unit),
  private val onProgressChanged: ((newProgress: Int) -> Unit)
) : WebChromeClient() { //allow window.open
  /**
   * The single popup attached to parentView, or null when none is shown.
   */
  private var newView: WebView? = null

  override fun onProgressChanged(view: WebView?, newProgress: Int) {
    onProgressChanged(newProgress)
    super.onProgressChanged(view, newProgress)
  }

  override fun onCreateWindow(
    view: WebView,
    isDialog: Boolean,
    isUserGesture: Boolean,
    resultMsg: Message
  ): Boolean {
    // An earlier popup is detached and destroyed first, so a nested window.open replaces it
    // instead of stacking views.
    parentView.removeView(newView)
    newView?.destroy()

    // The callback handed over here closes this popup.
    setWebViewBack(this::webViewGoBack)

    newView = LollipopFixedWebView(context).apply {
      webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, webResourceRequest: WebResourceRequest?): Boolean =
          shouldOverrideUrlLoading(webResourceRequest?.url?.toString()) { super.shouldOverrideUrlLoading(view, webResourceRequest) }

        // On API 24 and above the .pdf check is left to the request overload above; below that
        // level this string overload applies it.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) : Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) super.shouldOverrideUrlLoading(view, url)
        else shouldOverrideUrlLoading(url) { super.shouldOverrideUrlLoading(view, url) }

        private fun shouldOverrideUrlLoading(url: String?, defaultCallback: () -> Boolean) =
          if (url != null && url.endsWithFromCollection(setOf(".pdf"))) openExternally(url) else defaultCallback()
      }
      webChromeClient = object: WebChromeClient() {
        override fun onCreateWindow(
          view: WebView,
          isDialog: Boolean,
          isUserGesture: Boolean,
          resultMsg: Message
        ): Boolean = this@CustomWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

        // A popup that closes itself (window.close) goes away as back would close it.
        override fun onCloseWindow(window: WebView?) = webViewGoBack()
      }
      with(settings) {
        javaScriptEnabled = true
        setSupportMultipleWindows(true)
        javaScriptCanOpenWindowsAutomatically = true
      }
      layoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    }
    parentView.addView(newView)
    (resultMsg.obj as WebView.WebViewTransport).webView = newView
    resultMsg.sendToTarget()
    return true
  }

  internal fun destroy() {
    parentView.removeView(newView)
    newView?.destroy()
    newView = null
  }

  private fun webViewGoBack() {
    parentView.removeView(newView)
    newView?.destroy()
    newView = null

    setWebViewBack(null)
  }
}
