/*
 * Wraps the process-wide WebView CookieManager singleton to enable cookies, clear them, write one
 * cookie built from separate attributes, and read the cookies for a URL. The file-scheme flag must
 * be set before any CookieManager or WebView is created, so enableCookiesBeforeWebView runs first.
 * Deleting and writing are asynchronous on Lollipop and newer and synchronous before it.
 */
package com.dorvovex.loginsdk.helper.cookies

import android.webkit.CookieManager
import android.webkit.WebView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object SdkCookieManager {

    internal fun enableCookiesBeforeWebView() {

        CookieManager.setAcceptFileSchemeCookies(true)
        CookieManager.getInstance().setAcceptCookie(true)
    }

    internal fun enableCookiesAfterWebView(webView: WebView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    internal fun deleteAllCookies(finishedCallback: () -> Unit) {

        val cookieManager = CookieManager.getInstance()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // All cookies are removed only inside the session removal's callback, so
            // finishedCallback runs after both removals finish.
            cookieManager.removeSessionCookies {
                cookieManager.removeAllCookies {
                    finishedCallback()
                }
            }
        } else {
            cookieManager.removeSessionCookie()
            cookieManager.removeExpiredCookie()
            cookieManager.removeAllCookie()
            finishedCallback()
        }
    }

    internal fun replaceCookie(
        url: String,
        name: String,
        value: String,
        expires: Date? = null,
        maxAge: Long? = null,
        domain: String? = null,
        path: String? = null,
        finishedCallback: () -> Unit
    ) {
        val cookieBuilder = StringBuilder()
        cookieBuilder.append("$name=$value; ")

        if (expires != null) {
            // The cookie date form, e.g. "Wed, 21 Oct 2015 07:28:00 GMT".
            val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
            // Cookie dates use GMT with English day and month names, hence Locale.US and an
            // explicit GMT zone whatever the device settings.
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            cookieBuilder.append("Expires=${dateFormat.format(expires)}; ")
        }

        if (maxAge != null) {
            cookieBuilder.append("Max-Age=$maxAge; ")
        }

        if (domain != null) {
            cookieBuilder.append("Domain=$domain; ")
        }

        if (path != null) {
            cookieBuilder.append("Path=$path; ")
        }

        // Every attribute ends with "; ", so dropping the last two characters removes the trailing
        // separator; name a, value b and path / give "a=b; Path=/".
        val cookieValue = cookieBuilder.substring(0, cookieBuilder.length - 2)
        val cookieManager = CookieManager.getInstance()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setCookie(url, cookieValue) {
                finishedCallback()
            }
        } else {
            cookieManager.setCookie(url, cookieValue)
            finishedCallback()
        }
    }

    internal fun loadCookie(url: String): String? {
        val cookieManager = CookieManager.getInstance()
        // Returns the Cookie header string for the URL, or null when no cookie matches.
        return cookieManager.getCookie(url)
    }
}
