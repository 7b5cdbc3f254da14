/*
 * Exposes WebViewManager's setWebViewBack property as a reflection property reference bound to one
 * manager, whose get reads the current value from that receiver.
 */
package com.dorvovex.loginsdk.webview

import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to [WebViewManager.setWebViewBack].
 */
internal class SetWebViewBackReference(manager: WebViewManager) :
    PropertyReference0(manager) {
    override fun get(): Any? = (this.receiver as WebViewManager).setWebViewBack

    override val name: String get() = "setWebViewBack"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(WebViewManager::class.java)

    /**
     * JVM getter descriptor: no arguments, returning a one-argument function.
     */
    override fun getSignature(): String = "getSetWebViewBack()Lkotlin/jvm/functions/Function1;"
}
