package com.dorvovex.loginsdk

import kotlinx.coroutines.CoroutineScope

/**
 * Same steps as resumeLoginFlow; keep both in step if reordered.
 */
private fun CoroutineScope.resumeLoginFlowAfterCheck(activity: LoginActivity) {
    activity.setupWebViewManager()
    activity.startActualLogin()
}
