/*
 * Builds the content view for the look-around bottom dialog. It inflates a layout, fills the title
 * and subtitle from a render model, and wires the OK button to a close callback that the caller
 * supplies, because the caller owns the dialog.
 */
package no.mellalin.mxlib.modals

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import no.mellalin.mxlib.R

object LookAroundContent {

    class RenderModel(
        val title: String,
        val subtitle: String
    )

    fun create(activity: Activity, renderModel: RenderModel, closeDialog: () -> Unit): View {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        /**
         * Passing the content root with attachToRoot false lets layout parameters resolve against
         * that root without attaching the view there, so the dialog can host it.
         */
        val view = LayoutInflater.from(activity).inflate(R.layout.modal_look_around, root, false)
        view.findViewById<TextView>(R.id.titleTextView).text = renderModel.title
        view.findViewById<TextView>(R.id.subtitleTextView).text = renderModel.subtitle
        view.findViewById<Button>(R.id.okButton).text = "Ok!"
        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            closeDialog()
        }
        return view
    }
}
