/*
 * Builds the help dialog's content from the help_modal layout and returns it for the caller to
 * show. The caller supplies closeDialog as the way to dismiss it. The close button only calls
 * closeDialog. Tapping the starter pack area first starts StartPackageActivity and then calls
 * closeDialog.
 */
package no.fennerel.ocmc.onboarding.help

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import no.fennerel.ocmc.onboarding.R

object HelpContent {
    fun create(activity: Activity, closeDialog: () -> Unit): View {
        val viewGroup = activity.findViewById<ViewGroup>(android.R.id.content)

        // Passing the content root with attachToRoot false lets the layout params resolve without
        // adding the view to the activity.
        val dialogView: View = LayoutInflater.from(activity).inflate(R.layout.help_modal, viewGroup, false)
        val closeButton = dialogView.findViewById<ImageButton>(R.id.closeButton);
        closeButton.setOnClickListener {
            closeDialog()
        }

        val starterPackageContainer = dialogView.findViewById<ConstraintLayout>(R.id.starterPackContainer)
        starterPackageContainer.setOnClickListener {
            activity.startActivity(Intent(activity, StartPackageActivity::class.java))
            closeDialog()
        }

        return dialogView
    }
}
