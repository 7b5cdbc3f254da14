/*
 * A bound mutable property reference to a LoginActivity's webViewManager: get and set read and
 * write it on the receiver, while name, owner and signature describe it for Kotlin reflection.
 */
package com.dorvovex.loginsdk

import com.dorvovex.loginsdk.webview.WebViewManager

internal class OnDestroyWebViewManagerProperty(
    activity: LoginActivity
): kotlin.jvm.internal.MutablePropertyReference0(activity) {

    // get method
    override fun get(): Any? {
        return (this.receiver as LoginActivity).webViewManager
    }

    // set method
    override fun set(value: Any?) {
        (this.receiver as LoginActivity).webViewManager = value as WebViewManager
    }

    // name getter
    override val name: String get() {
        return "webViewManager"
    }

    // owner getter
    override fun getOwner(): kotlin.reflect.KDeclarationContainer? {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(LoginActivity::class.java)
    }

    // signature getter
    override fun getSignature(): String? {
        // JVM getter signature, which has to match the getWebViewManager method generated for
        // LoginActivity.
        return "getWebViewManager()Lcom/dorvovex/loginsdk/webview/WebViewManager;"
    }
}
