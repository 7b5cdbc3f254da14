package com.dorvovex.loginsdk

import kotlinx.coroutines.CoroutineScope

/**
 * The fallback runs the same setup-then-start sequence as the other resumes.
 */
private fun CoroutineScope.resumeLoginFlowFallback(activity: LoginActivity) {
    activity.setupWebViewManager()
    activity.startActualLogin()
}
