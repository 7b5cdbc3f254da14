/*
 * A WebView subclass whose constructors pass the caller's context through getFixedContext before
 * WebView sees it. On API levels 21 and 22 the view is built on a new context made from the
 * caller's current resource configuration; on every other level it gets the caller's own context.
 */
package com.dorvovex.loginsdk

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView : WebView {
    /**
     * getFixedContext lives in the companion object so it can run inside the super(...) arguments,
     * before the instance exists.
     */
    constructor(context: Context) : super(getFixedContext(context))
    constructor(context: Context, attrs: AttributeSet) : super(getFixedContext(context), attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(getFixedContext(context), attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(getFixedContext(context), attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, privateBrowsing: Boolean) : super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing)

    companion object {
        // On API 21 and 22 the WebView gets a configuration context instead of the given one
        private fun getFixedContext(context: Context) : Context {
            // The range is inclusive, so SDK_INT 21 and 22 get a new context, while 20 or 23 and
            // higher get the argument unchanged.
            return if(Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1)
                context.createConfigurationContext(context.resources.configuration) else context
        }
    }
}
