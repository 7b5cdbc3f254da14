/*
 * Module-internal helpers that test a string against several suffixes or prefixes, returning true
 * at the first match and false for an empty collection.
 */
package com.dorvovex.loginsdk.extensions

internal fun String.endsWithFromCollection(suffixes: Collection<String>): Boolean {
    suffixes.forEach { suffix ->
        if (this.endsWith(suffix))
            return true
    }
    return false
}

internal fun String.startsWithFromCollection(prefixes: Collection<String>): Boolean {
    prefixes.forEach { prefix ->
        if (this.startsWith(prefix))
            return true
    }
    return false
}
