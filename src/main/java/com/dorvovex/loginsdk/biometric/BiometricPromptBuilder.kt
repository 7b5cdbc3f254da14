/*
 * Builds the text shown on a biometric prompt for a username. Each string resource is loaded, with
 * the username wrapped in bold tags inserted into the subtitle and description. Every string is
 * then turned into styled text through StringHelper before it is set on the PromptInfo builder.
 */
package com.dorvovex.loginsdk.biometric

import android.content.Context
import androidx.biometric.BiometricPrompt
import com.dorvovex.loginsdk.R
import com.dorvovex.loginsdk.helper.string.StringHelper

internal object BiometricPromptBuilder {
    internal fun build(ctx: Context, username: String): BiometricPrompt.PromptInfo {
        val title = ctx.getString(R.string.sdk_biometric_prompt_title)
        val subtitle = ctx.getString(R.string.sdk_biometric_prompt_subtitle, "<b>$username</b>")
        val description = ctx.getString(R.string.sdk_biometric_prompt_description, "<b>$username</b>")
        // A negative button label is needed because the AndroidX builder's build() throws without
        // one when device credentials are not allowed.
        val negativeText = ctx.getString(R.string.sdk_biometric_prompt_negative_text)

        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(StringHelper.createSpanned(title))
            .setSubtitle(StringHelper.createSpanned(subtitle))
            .setDescription(StringHelper.createSpanned(description))
            .setNegativeButtonText(StringHelper.createSpanned(negativeText))
            .build()
    }
}
