/*
 * Each call builds and returns a new FirebaseTracker for the given Context.
 */
package no.mellalin.mxlib.services

import android.content.Context

class TrackerFactory {

    companion object {
        fun tracker(context: Context): Tracker {
            return FirebaseTracker(context)
        }
    }
}
