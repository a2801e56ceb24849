/*
 * Carries one required prepaid flag to the postpaid conversion screen; toBundle and fromBundle
 * write and read it under the same "isPrepaid" key, so both must change together.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class ConvertMyCallPostpaidScreenArgs(
        val isPrepaid: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isPrepaid", this.isPrepaid)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConvertMyCallPostpaidScreenArgs {
            bundle.classLoader = ConvertMyCallPostpaidScreenArgs::class.java.classLoader
            val __isPrepaid : Boolean
            // An absent key throws instead of falling back to false, since getBoolean alone would
            // hide the omission.
            if (bundle.containsKey("isPrepaid")) {
                __isPrepaid = bundle.getBoolean("isPrepaid")
            } else {
                throw IllegalArgumentException("Required argument \"isPrepaid\" is missing and does not have an android:defaultValue")
            }
            return ConvertMyCallPostpaidScreenArgs(__isPrepaid)
        }
    }
}
