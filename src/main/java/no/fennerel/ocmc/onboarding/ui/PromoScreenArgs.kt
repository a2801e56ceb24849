/*
 * Converts the promo screen's optional isRequired flag to and from a Bundle under the key
 * "isRequired".
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class PromoScreenArgs(
    val isRequired: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isRequired", this.isRequired)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PromoScreenArgs {
            bundle.classLoader = PromoScreenArgs::class.java.classLoader
            val __isRequired : Boolean
            // An absent key yields false, matching the constructor default, so a bundle without
            // the flag reads as an optional promo step.
            if (bundle.containsKey("isRequired")) {
                __isRequired = bundle.getBoolean("isRequired")
            } else {
                __isRequired = false
            }
            return PromoScreenArgs(__isRequired)
        }
    }
}
