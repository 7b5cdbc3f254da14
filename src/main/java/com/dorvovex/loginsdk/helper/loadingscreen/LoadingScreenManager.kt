/*
 * Shows or hides a loading-screen view that must already exist in the activity's content frame,
 * looking it up by id on each call. Both methods skip the change and log a warning once the
 * activity is finishing or destroyed.
 */
package com.dorvovex.loginsdk.helper.loadingscreen

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.appcompat.widget.ContentFrameLayout
import com.dorvovex.loginsdk.R

/**
 * a helper class to implement a loading screen on demand.
 */
internal object LoadingScreenManager {
    
    private const val TAG = "LoadingScreenManager"
    
    private fun getView(activity: Activity) : View {
        // The cast throws ClassCastException if the content root is not a ContentFrameLayout.
        val viewGroup = activity.findViewById(android.R.id.content) as ContentFrameLayout
        return viewGroup.findViewById(R.id.sdk_loading_screen_background)
    }

    internal fun showLoadingScreen(activity: Activity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            getView(activity).visibility = View.VISIBLE
        }
        else {
            Log.w(TAG, "activity already destroyed.")
        }
    }

    internal fun hideLoadingScreen(activity: Activity) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            // GONE, unlike INVISIBLE, frees the overlay's layout space.
            getView(activity).visibility = View.GONE
        }
        else {
            Log.w(TAG, "activity already destroyed.")
        }
    }
}
