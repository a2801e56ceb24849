/*
 * Shows the library's modal dialogs. For three of the modals it builds content through a content
 * object and hands it a close lambda; that lambda captures a dialog variable that is assigned only
 * after the dialog is built from that view. The consent modal instead inflates its layout inline
 * and wires its buttons to a dialog that already exists. Every method shows its dialog before
 * returning, and only the look-around method returns it.
 */
package no.mellalin.mxlib.modals

import android.app.Activity
import android.app.AlertDialog
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import no.mellalin.mxlib.R
import no.mellalin.mxlib.consent.AnalyticsConsent
import no.fennerel.ocmc.common.Dialogs

object MixitModalBuilder {

    fun showLookAroundModal(activity: Activity, renderModel: LookAroundContent.RenderModel): AlertDialog {
        // The dialog is built after its content, so the close action reads it when invoked.
        var dialog: AlertDialog? = null
        val closeDialogAction: () -> Unit = {
            dialog?.dismiss()
        }

        val view = LookAroundContent.create(activity, renderModel, closeDialogAction)
        dialog = Dialogs.bottomDialog(activity, view)
        dialog.show()
        // Returned so the caller can dismiss or track this dialog; the other show methods keep
        // their dialogs local.
        return dialog
    }

    fun showSignUpModal(activity: Activity) {
        var dialog: AlertDialog? = null
        val closeDialogAction: () -> Unit = {
            dialog?.dismiss()
        }
        val view = SignUpContent.create(activity, closeDialog = closeDialogAction)
        dialog = Dialogs.centeredDialogOvershoot(activity, view)
        dialog.show()
    }

    fun showValidityInfoModal(activity: Activity) {
        var dialog: AlertDialog? = null
        val closeDialogAction: () -> Unit = {
            dialog?.dismiss()
        }
        val view = ValidityModalContent.create(activity, closeDialogAction)
        dialog = Dialogs.centeredDialogOvershoot(activity, view)
        dialog.show()
    }

    fun showConsentModal(activity: Activity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = LayoutInflater.from(activity).inflate(R.layout.modal_consent, root, false)
        // Here the dialog is created before any listener is set, so the click handlers can refer
        // to it directly without the nullable holder the other methods need.
        val dialog = Dialogs.bottomDialog(activity, view)
        view.findViewById<TextView>(R.id.subtitleTextView).apply {
            // LinkMovementMethod makes links in the subtitle respond to taps; without it, link
            // spans are drawn but cannot be clicked.
            movementMethod = LinkMovementMethod.getInstance()
            setLinkTextColor(ContextCompat.getColor(activity, R.color.green))
        }

        // Both buttons record the choice through AnalyticsConsent before dismissing, so a choice
        // is stored on every path that closes the dialog through its buttons.
        view.findViewById<Button>(R.id.rejectButton).setOnClickListener {
            AnalyticsConsent.updateConsent(activity, false)
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            AnalyticsConsent.updateConsent(activity, true)
            dialog.dismiss()
        }

        // Not cancelable, so a back press or an outside tap cannot close it; only the reject and
        // ok buttons can.
        dialog.setCancelable(false)
        dialog.show()
    }
}
