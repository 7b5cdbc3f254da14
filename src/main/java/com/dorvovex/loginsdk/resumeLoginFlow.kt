package com.dorvovex.loginsdk

import kotlinx.coroutines.CoroutineScope

/**
 * The web view manager is set up before the login starts.
 */
private fun CoroutineScope.resumeLoginFlow(activity: LoginActivity) {
    activity.setupWebViewManager()
    activity.startActualLogin()
}
