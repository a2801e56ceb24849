/*
 * A BottomSheetDialogFragment base that opens its sheet fully expanded and calls an optional
 * callback on each dismissal; onViewCreated adjusts the dialog's behavior once the view exists,
 * and onDismiss calls the callback after the parent class's own handling.
 */
package no.fennerel.ocmc.common

import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet as tall as its content, that calls dismissCallback when it goes away. */
open class AutoSizeBottomSheetDialogFragment(private val dismissCallback: (() -> Unit)? = null) : BottomSheetDialogFragment() {

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // With collapsing skipped, a downward drag does not stop at a peek height, so the
            // sheet is either fully open or dismissed.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }
}
