/*
 * Inflates the SIM help layout, wires its close button to the caller's callback and returns the
 * view for a dialog to display.
 */
package no.fennerel.ocmc.onboarding.help

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import no.fennerel.ocmc.onboarding.R

object SIMHelpContent {
    fun create(activity: Activity, closeDialog: () -> Unit): View {
        val contentView: ViewGroup = activity.findViewById(android.R.id.content)
        // The activity's content frame only supplies layout parameters; attachToRoot is false, so
        // whoever receives the view does the attaching.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.sim_help_modal, contentView, false)
        dialogView.findViewById<ImageButton>(R.id.closeButton).setOnClickListener({ closeDialog.invoke() })
        return dialogView
    }
}
