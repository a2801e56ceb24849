/*
 * Shows a non-cancelable alert dialog whose single Ok button runs a callback.
 */
package no.fennerel.ocmc.mycall

import android.app.AlertDialog
import android.content.Context

class Alert {

    companion object {
        fun presentSuccessAlert(title: String, message: String, context: Context?, then: () -> Unit) {
            // With no context the dialog is skipped and then() never runs.
            if (context == null) return
            val builder = AlertDialog.Builder(context)
            // Back presses and outside taps can't dismiss it, so the callback runs only through
            // Ok.
            builder.setCancelable(false)
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton("Ok") { _, _ ->
                        then()
                    }
                    .show()
        }


        fun presentAlert(error: String?, context: Context?) {
            // Currently does nothing.
        }

    }
}
