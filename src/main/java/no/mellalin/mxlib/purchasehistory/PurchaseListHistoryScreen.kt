/*
 * Shows the purchase history as a list grouped by day. onViewCreated starts the loading view,
 * registers loadPurchaseHistory as its retry action and calls loadPurchaseHistory once. A
 * successful sync stores the groups and sets isFetched, so later calls rebuild the list from
 * memory instead of syncing again. Picking an order navigates to the detail screen and passes the
 * order along.
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.mellalin.mxlib.R
import no.mellalin.mxlib.services.StorageSyncV3
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView

class PurchaseListHistoryScreen : Fragment(), PurchaseHistoryListAdapterListener {
    /**
     * Written only after a successful transform; lifecycleScope runs the coroutine on the main
     * thread, so reads here see consistent values.
     */
    var isFetched = false
    var purchaseHistoryGroups = listOf<PurchaseHistoryGroup>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.purchase_list_history_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.purchaseListRecyclerView).layoutManager = LinearLayoutManager(context)
        // The retry action calls loadPurchaseHistory again, which syncs anew unless an earlier
        // attempt already succeeded.
        requireView().findViewById<LoadingView>(R.id.errorView).startLoading(ErrorViewStyle.WHITE, { loadPurchaseHistory() })
        loadPurchaseHistory()
    }

    private fun loadPurchaseHistory() {
        if (isFetched) {
            // This is the cached path: the adapter is rebuilt from the stored groups with no
            // network call.
            requireView().findViewById<RecyclerView>(R.id.purchaseListRecyclerView).adapter = PurchaseHistoryListAdapter(purchaseHistoryGroups, this)
            requireView().findViewById<LoadingView>(R.id.errorView).complete()
            return
        }

        lifecycleScope.launch {
            try {
                // A null sync result is treated as an empty history.
                val purchaseHistoryRaw = StorageSyncV3().syncPurchaseHistory() ?: listOf()
                purchaseHistoryGroups = PurchaseHistoryTransformer.transformToGroup(purchaseHistoryRaw, requireContext())
                // Set only once the transform has succeeded, so a retry after a failed transform
                // syncs again.
                isFetched = true
                requireView().findViewById<RecyclerView>(R.id.purchaseListRecyclerView).adapter = PurchaseHistoryListAdapter(purchaseHistoryGroups, this@PurchaseListHistoryScreen)
                // An empty result still installs an empty adapter, then shows the empty-history
                // message with false as the last argument, where the error path passes true.
                if (purchaseHistoryRaw.isEmpty()) {
                    requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(getString(R.string.purchase_history_empty_history), "", false)
                } else {
                    requireView().findViewById<LoadingView>(R.id.errorView).complete()
                }
            } catch (e: CancellationException) {
                // The screen is destroyed, its view already gone: nothing failed.
                throw e
            } catch (e: Throwable) {
                // Any other failure shows the exception text; isFetched stays false, so a retry
                // syncs again.
                requireView().findViewById<LoadingView>(R.id.errorView)?.apply {
                    completeWithError(e.toString(), "", true)
                }
            }
        }
    }

    override fun onSelectPurchaseHistory(order: PurchaseHistoryOrder) {
        // The detail title string and the selected order travel as navigation arguments.
        val action = PurchaseListHistoryScreenDirections.actionPurchaseListHistoryScreenToPurchaseHistoryDetailScreen(getString(R.string.purchase_history_detail), order)
        Navigation.findNavController(requireView()).navigate(action)
    }
}
