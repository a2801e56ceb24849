/*
 * Opens a URL in a Custom Tab whose toolbar uses the app's mycall_blue colour, and is the
 * UrlOpener that UrlOpenerFactory hands out.
 */
package no.fennerel.ocmc.mycall

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

class ChromeUrlOpener: UrlOpener {
    override fun openUrl(url: String, context: Context) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.mycall_blue))
        val intent = builder.build()
        intent.launchUrl(context, Uri.parse(url))
    }
}
