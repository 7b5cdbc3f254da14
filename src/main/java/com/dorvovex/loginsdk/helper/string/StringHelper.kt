package com.dorvovex.loginsdk.helper.string

import android.text.Spanned
import androidx.core.text.HtmlCompat

internal object StringHelper {

    /**
     * Creates [Spanned] default initialized object from given [String]
     */
    internal fun createSpanned(string: String): Spanned {
        // Legacy mode separates block-level elements with two newline characters.
        return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
