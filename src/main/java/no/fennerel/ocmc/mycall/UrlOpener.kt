/*
 * Abstraction for opening a URL string from a given Context.
 */
package no.fennerel.ocmc.mycall

import android.content.Context

interface UrlOpener {
    fun openUrl(url: String, context: Context)
}
