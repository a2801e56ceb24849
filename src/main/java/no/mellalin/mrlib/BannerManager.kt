/*
 * Defines how a dismissible banner message is read, fetched asynchronously and marked closed.
 */
package no.mellalin.mrlib

import android.app.Activity

interface BannerManager {
    fun clearBannerClosed()

    fun markBannerAsClosed()

    fun getLocalBannerMessage(): BannerMessage?

    fun getBannerMessageAsync(activity: Activity, then: (BannerMessage?) -> Unit)
}
