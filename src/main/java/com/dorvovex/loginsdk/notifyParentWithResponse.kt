package com.dorvovex.loginsdk

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.notifyParentWithResponse(activity: LoginActivity) {
    // Reads the shared LoginSDK.response at the moment this runs.
    activity.notifyParent(LoginSDK.response)
}
