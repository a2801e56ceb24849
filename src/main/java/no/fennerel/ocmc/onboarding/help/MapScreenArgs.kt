/*
 * Converts the map screen's two arguments, title and showMyCallRetail, between a Bundle and a
 * typed object. toBundle writes both values under the keys that fromBundle reads, so a round trip
 * gives back an equal instance. StartPackageScreenDirections also packs these same keys.
 * fromBundle throws IllegalArgumentException if either key is missing or if title is null.
 */
package no.fennerel.ocmc.onboarding.help

import android.os.Bundle
import androidx.navigation.NavArgs

data class MapScreenArgs(
    val title: String,
    val showMyCallRetail: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("showMyCallRetail", this.showMyCallRetail)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MapScreenArgs {
            // The class loader is set before any read so the bundle can unmarshal its values with
            // this class's loader.
            bundle.classLoader = MapScreenArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __showMyCallRetail : Boolean
            // containsKey is checked first because getBoolean returns false for an absent key,
            // which would hide a missing argument.
            if (bundle.containsKey("showMyCallRetail")) {
                __showMyCallRetail = bundle.getBoolean("showMyCallRetail")
            } else {
                throw IllegalArgumentException("Required argument \"showMyCallRetail\" is missing and does not have an android:defaultValue")
            }
            return MapScreenArgs(__title, __showMyCallRetail)
        }
    }
}
