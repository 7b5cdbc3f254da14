/*
 * Suspends 200 ms, then hides the manager's progress bar and clears hideProgressBarJob.
 */
package com.dorvovex.loginsdk.webview

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Wait for 200 milliseconds and hide progress bar.
 */
internal suspend fun WebViewManager.hideProgressBarAfterDelay() {
    delay(200L)
    // View changes must run on the main thread.
    withContext(Dispatchers.Main) { progressBar.visibility = View.GONE }
    hideProgressBarJob = null
}
