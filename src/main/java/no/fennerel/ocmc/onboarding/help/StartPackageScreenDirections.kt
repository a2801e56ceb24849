/*
 * Builds the NavDirections for going from startPackageScreen to the map screen. The factory
 * returns a private data class that reports action_startPackageScreen_to_mapScreen as its action.
 * That class packs title and showMyCallRetail under the keys that MapScreenArgs.fromBundle reads.
 */
package no.fennerel.ocmc.onboarding.help

import android.os.Bundle
import androidx.navigation.NavDirections
import no.fennerel.ocmc.onboarding.R

class StartPackageScreenDirections private constructor() {
    private data class ActionStartPackageScreenToMapScreen(
        val title: String,
        val showMyCallRetail: Boolean
    ) : NavDirections {
        /**
         * A new Bundle is built on each call, so changing one result does not affect later ones.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("title", this.title)
            result.putBoolean("showMyCallRetail", this.showMyCallRetail)
            return result
        }

        override fun getActionId(): Int = R.id.action_startPackageScreen_to_mapScreen
    }

    companion object {
        fun actionStartPackageScreenToMapScreen(
            title: String,
            showMyCallRetail: Boolean
        ): NavDirections = ActionStartPackageScreenToMapScreen(title, showMyCallRetail)
    }
}
