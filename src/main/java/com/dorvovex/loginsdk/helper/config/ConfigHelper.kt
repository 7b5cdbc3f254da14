/*
 * Loads an optional properties file from the host app's raw resource named config into a fresh
 * Properties object. A missing resource yields empty Properties, and the caught read errors are
 * only logged, so callers should be ready for absent keys.
 */
package com.dorvovex.loginsdk.helper.config

import android.content.Context
import android.content.res.Resources
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.util.Properties

internal object ConfigHelper {

    private const val TAG = "ConfigHelper"

    internal fun getConfig(ctx: Context): Properties {
        val config = Properties()
        loadConfigToProperties(ctx, config)
        return config
    }

    private fun loadConfigToProperties(ctx: Context, configToReturn: Properties) {
        // The lookup by name at runtime lets the SDK build whether or not the host app ships a raw
        // config resource.
        val configFileResId = ctx.resources.getIdentifier(
            "config",
            "raw",
            ctx.packageName
        )

        // getIdentifier returns 0 when no such resource exists, and returning here leaves the
        // Properties empty.
        if (configFileResId == 0) {
            return
        }

        try {
            //Open the config file
            val rawResource: InputStream =
                ctx.resources.openRawResource(configFileResId)

            //Load the config
            rawResource.use { configToReturn.load(it) }
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Unable to find the config file: " + e.message)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to open config file.", e)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Failed to read config file.", e)
        }
    }

}
