package no.mellalin.mxlib.utils

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 ***************************************************************************************************
 * Keeps track of the date/time different sets of data were last fetched.
 *
 ***************************************************************************************************
 */
object Cache {

    var lastFetchedVersion: Date? = null
    fun clearAll() {
        lastFetchedVersion = null
        lastFetchedCardInfo = null
        lastFetchedRollover = null
    }

    var lastFetchedCardInfo: Date? = null

    var lastFetchedRollover: Date? = null

    ///  Returns true when no fetch date is known or when more than 'cacheInSeconds' seconds
    ///  have passed since the given date.

    fun shouldReSync(
            date: Date?,
            cacheInSeconds: Int
    ): Boolean {

        // A date that was never set always forces a sync.
        if (date == null) return true

        // A future date gives a negative difference, so no re-sync.
        val dateDiff = (Date().time - date.time)

        // The limit is inclusive and partial seconds are dropped: with 120, a fetch 120.9 s ago is
        // still fresh and 121 s ago is stale.
        if (TimeUnit.MILLISECONDS.toSeconds(dateDiff) <= cacheInSeconds) {
            return false
        }

        return true
    }

    ///  App version data is cached for 120 seconds.

    val shouldReFetchVersion: Boolean get() = shouldReSync(lastFetchedVersion, 120)

}
