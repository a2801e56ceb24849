/*
 * Shows one of two help dialogs. Each method builds its content view with a close callback, wraps
 * that view with Dialogs.centeredDialogOvershoot and then shows the dialog.
 */
package no.fennerel.ocmc.onboarding.help

import android.app.Activity
import android.app.AlertDialog
import no.fennerel.ocmc.common.Dialogs

object ModalBuilder {
    fun showHelpModal(activity: Activity) {
        var alertDialog: AlertDialog? = null
        // The lambda reads alertDialog when it runs, not when it is created, so it can dismiss the
        // dialog assigned two lines later; a call before then does nothing.
        val closeDialogAction: () -> Unit = { alertDialog?.dismiss() }
        val contentView = HelpContent.create(activity, closeDialogAction)
        alertDialog = Dialogs.centeredDialogOvershoot(activity, contentView)
        alertDialog.show()
    }

    fun showSIMHelpModal(activity: Activity) {
        var alertDialog: AlertDialog? = null
        val closeDialogAction: () -> Unit = { alertDialog?.dismiss() }
        val contentView = SIMHelpContent.create(activity, closeDialogAction)
        alertDialog = Dialogs.centeredDialogOvershoot(activity, contentView)
        alertDialog.show()
    }
}
