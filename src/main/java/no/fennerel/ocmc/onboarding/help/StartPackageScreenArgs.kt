/*
 * Converts the start-package screen's arguments, title and showSSNDetails, between a Bundle and a
 * typed object. toBundle writes both values under the keys that fromBundle reads, so a round trip
 * gives back an equal instance. StartPackageActivity registers graph defaults under these same two
 * keys. fromBundle throws IllegalArgumentException when either key is missing or when title is
 * null.
 */
package no.fennerel.ocmc.onboarding.help

import android.os.Bundle
import androidx.navigation.NavArgs

data class StartPackageScreenArgs(
    val title: String,
    val showSSNDetails: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("showSSNDetails", this.showSSNDetails)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StartPackageScreenArgs {
            bundle.classLoader = StartPackageScreenArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __showSSNDetails : Boolean
            // getBoolean would return false for an absent key, so presence is checked separately
            // to report a missing argument.
            if (bundle.containsKey("showSSNDetails")) {
                __showSSNDetails = bundle.getBoolean("showSSNDetails")
            } else {
                throw IllegalArgumentException("Required argument \"showSSNDetails\" is missing and does not have an android:defaultValue")
            }
            return StartPackageScreenArgs(__title, __showSSNDetails)
        }
    }
}
