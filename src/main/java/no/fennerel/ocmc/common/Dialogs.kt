/*
 * Builds AlertDialogs that hold a caller's view on a transparent window and animate it in. Each
 * method only creates the dialog and registers a show listener, so the window settings and the
 * animation take effect once the caller calls show().
 */
package no.fennerel.ocmc.common

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator

/** Built dialogs holding a custom view on a clear background; the caller shows them. */
object Dialogs {
    fun bottomDialog(activity: Activity, view: View): AlertDialog {
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        dialog.setOnShowListener {
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            // Starts one view-height below its place and slides up over 250 ms; the height is read
            // when the listener runs, so a view with height 0 does not move.
            view.translationY = view.height.toFloat()
            view.animate().translationY(0f).setDuration(250).start()
        }
        return dialog
    }

    fun centeredDialogOvershoot(activity: Activity, view: View): AlertDialog {
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        dialog.setOnShowListener {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Starts at 80% size; the overshoot interpolator grows it past full size before it
            // settles at 1.
            view.scaleX = 0.8f
            view.scaleY = 0.8f
            view.animate().scaleX(1f).scaleY(1f).setInterpolator(OvershootInterpolator()).setDuration(300).start()
        }
        return dialog
    }
}
