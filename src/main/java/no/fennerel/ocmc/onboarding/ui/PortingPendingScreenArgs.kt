/*
 * Carries the single required InfoScreenInfo argument of the porting-pending screen to and from a
 * Bundle under the key "info". toBundle and fromBundle form a round trip. Both choose Parcelable
 * or Serializable handling by testing the InfoScreenInfo class itself, so the branch is fixed by
 * the type, not by the value.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class PortingPendingScreenArgs(val info: InfoScreenInfo) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        when {
            // Parcelable is tested first, so a type implementing both is stored as Parcelable.
            Parcelable::class.java.isAssignableFrom(InfoScreenInfo::class.java) -> {
                result.putParcelable("info", this.info as Parcelable)
            }
            Serializable::class.java.isAssignableFrom(InfoScreenInfo::class.java) -> {
                result.putSerializable("info", this.info as Serializable)
            }
            else -> throw UnsupportedOperationException(InfoScreenInfo::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PortingPendingScreenArgs {
            // Sets the class loader so the stored value can be rebuilt as InfoScreenInfo when the
            // bundle is unparcelled.
            bundle.classLoader = PortingPendingScreenArgs::class.java.classLoader
            val __info : InfoScreenInfo?
            if (bundle.containsKey("info")) {
                if (Parcelable::class.java.isAssignableFrom(InfoScreenInfo::class.java) ||
                        Serializable::class.java.isAssignableFrom(InfoScreenInfo::class.java)) {
                    __info = bundle.get("info") as InfoScreenInfo?
                } else {
                    throw UnsupportedOperationException(InfoScreenInfo::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A missing key and a stored null both end in IllegalArgumentException, so a
                // returned instance always holds non-null info.
                if (__info == null) {
                    throw IllegalArgumentException("Argument \"info\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"info\" is missing and does not have an android:defaultValue")
            }
            return PortingPendingScreenArgs(__info)
        }
    }
}
