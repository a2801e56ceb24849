/*
 * Shows one order's details. It reads the order from its navigation arguments and hands it, with
 * itself as the listener, to the detail adapter. A receipt download request shows a progress
 * group, then after a delay hides it and shows an error snackbar that stays until closed.
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.Delayer

class PurchaseHistoryDetailScreen: Fragment(), PurchaseHistoryDetailAdapterListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.purchase_detail_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments the list gets no adapter and stays empty.
        arguments?.let { bundle ->
            val args = PurchaseHistoryDetailScreenArgs.fromBundle(bundle)
            val items = args.purchaseOrder
            view.findViewById<RecyclerView>(R.id.purchaseDetailRecyclerView).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.purchaseDetailRecyclerView).adapter =
                PurchaseHistoryDetailAdapter(items, this)
        }
    }

    /**
     * Shows progress, then after Delayer.delay(2) hides it and shows the download error message,
     * unless the user has left the screen by then.
     */
    override fun onDownloadReceipt(order: PurchaseHistoryOrder) {
        println("Downloading pdf here: ${order.orderId}")
        requireView().findViewById<Group>(R.id.progressGroup).visibility = View.VISIBLE
        Delayer.delay(2) {
            // The view is gone if the user left the screen or rotated before the delay ended.
            view ?: return@delay
            requireView().findViewById<Group>(R.id.progressGroup).visibility = View.GONE
            // LENGTH_INDEFINITE keeps the message up until the close action is tapped; the empty
            // handler still lets that tap dismiss it.
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.container),
                R.string.download_receipt_error,
                Snackbar.LENGTH_INDEFINITE
            ).setAction(no.fennerel.ocmcpayment.R.string.snackbar_close) {}.show()        }
    }
}
