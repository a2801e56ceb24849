/*
 * Builds the navigation request from the postpaid conversion screen to the porting-pending screen,
 * carrying an InfoScreenInfo. The public factory in the companion hides the private NavDirections
 * class, which pairs a fixed action id with a Bundle made on demand by getArguments.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import no.fennerel.ocmc.onboarding.R

class ConvertMyCallPostpaidScreenDirections private constructor() {
    private data class ActionConvertMycallPostpaidScreenDestinationToPortingPendingScreenDestination(
        val info: InfoScreenInfo
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_convert_mycall_postpaid_screen_destination_to_porting_pending_screen_destination

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Chooses the Bundle writer by checking at run time which interface InfoScreenInfo
            // implements; Parcelable wins when both apply, and if neither applies the throw
            // happens when the arguments are read, not when the directions are built.
            if (Parcelable::class.java.isAssignableFrom(InfoScreenInfo::class.java)) {
                result.putParcelable("info", this.info as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(InfoScreenInfo::class.java)) {
                result.putSerializable("info", this.info as Serializable)
            } else {
                throw UnsupportedOperationException(InfoScreenInfo::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionConvertMycallPostpaidScreenDestinationToPortingPendingScreenDestination(
            info: InfoScreenInfo
        ): NavDirections =
                ActionConvertMycallPostpaidScreenDestinationToPortingPendingScreenDestination(info)
    }
}
