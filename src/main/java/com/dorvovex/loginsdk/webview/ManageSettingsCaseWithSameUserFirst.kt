package com.dorvovex.loginsdk.webview

import android.util.Log

/**
 * Implements a no-argument function type, so it fits any () -> Unit callback.
 */
internal object ManageSettingsCaseWithSameUserFirst : () -> Unit {
    /**
     * Handles the settings case when a user was already stored before; this is not
     * expected, so it is logged and fails with a NotImplementedError.
     */
    override fun invoke() {
        Log.wtf(
            "WebViewManager",
            "settings case activated while a user was already stored before (there should never be a user when biometrics is deactivated)"
        )
        // Always throws, so the caller stops here unless it catches the error.
        TODO()
    }
}
