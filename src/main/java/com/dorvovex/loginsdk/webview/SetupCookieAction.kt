/*
 * A callable action that clears the cookie named scssecel for the current login page URI, or for
 * an empty URI when none is set, and loads the login site only once that replacement reports it
 * has finished.
 */
package com.dorvovex.loginsdk.webview

import com.dorvovex.loginsdk.LoginSDK
import com.dorvovex.loginsdk.helper.cookies.SdkCookieManager

internal class SetupCookieAction(private val manager: WebViewManager, private val isBiometricCase: Boolean): () -> Unit {
    override fun invoke() {
        SdkCookieManager.replaceCookie(
            LoginSDK.currentRequest.loginPageUri ?: "",
            "scssecel",
            "",
            finishedCallback = {
                manager.loadWebsiteForLogin(
                    "scl/1.0 (sdkVersion=1.1.11; " +
                            "loginMethod=${if (isBiometricCase) "biometric" else "password"}; " +
                            "app=${manager.activity.applicationContext.packageName.replace("vega", "v_ega", ignoreCase = true)};" +
                            ")"
                )
            }
        )
    }
}
