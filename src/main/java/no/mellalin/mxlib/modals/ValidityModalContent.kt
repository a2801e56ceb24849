/*
 * Builds the validity-info dialog content. It inflates the layout, fills the title and body from
 * string resources, and makes the close button invoke the caller's callback, because the caller
 * rather than this builder holds the dialog.
 */
package no.mellalin.mxlib.modals

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import no.mellalin.mxlib.R

object ValidityModalContent {

    fun create(activity: Activity, closeDialog: () -> Unit): View {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = LayoutInflater.from(activity).inflate(R.layout.modal_validity, root, false)
        view.findViewById<TextView>(R.id.titleTextView).text = activity.getString(R.string.validity_title)
        view.findViewById<TextView>(R.id.subtitleTextView).text = activity.getString(R.string.validity_body)
        view.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            closeDialog()
        }
        return view
    }
}
