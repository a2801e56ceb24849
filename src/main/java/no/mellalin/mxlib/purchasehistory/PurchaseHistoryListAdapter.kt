/*
 * Flattens the date groups into a single list of rows for a RecyclerView, with a header row per
 * group followed by a row per order. It shows them with two view types. The rows are built once,
 * when the adapter is constructed, so the row count does not follow later changes to the groups.
 * getItemViewType maps order rows to 0 and headers to 1, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it in. Tapping an order row calls the listener with that
 * order.
 */
package no.mellalin.mxlib.purchasehistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.purchase_list_row.view.*
import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmcpayment.util.NumberFormatter

class PurchaseHistoryListAdapter(private val dataset: List<PurchaseHistoryGroup>, val listener: PurchaseHistoryListAdapterListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is assigned in onCreateViewHolder. Reading it before the first view holder is created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun getItemCount(): Int {
        return rowPresentables.size
    }

    /**
     * Example: groups with two and one orders give five rows: header, order, order, header, order.
     */
    val rowPresentables: List<CellPresentable> = generateRows()

    private fun generateRows(): List<CellPresentable> {
        val presentables = mutableListOf<CellPresentable>()

        dataset.forEach {
            // The header text is the group's date as formatted by DateHelper.
            presentables.add(PurchaseHeaderRenderModel(DateHelper.formattedDateString(it.date)))
            presentables.addAll(it.purchases.map { p -> PurchaseRenderModel(p) })
        }

        return presentables
    }

    override fun getItemViewType(position: Int): Int {
        val presentable = rowPresentables[position]
        // Anything that is not a PurchaseRenderModel, headers included, is type 1.
        return if (presentable is PurchaseRenderModel) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        return if (viewType == 0) ViewHolder(LayoutInflater.from(
            parent.context).inflate(R.layout.purchase_list_row, parent, false), listener) else HeaderViewHolder(LayoutInflater.from(
            parent.context).inflate(R.layout.purchase_list_header_row, parent, false), listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presentable = rowPresentables[position]
        // The safe casts mean a holder of the wrong type is left unbound instead of throwing.
        if (presentable is PurchaseRenderModel) {
            (holder as? ViewHolder)?.bind(presentable.order)
        } else if (presentable is PurchaseHeaderRenderModel) {
            (holder as? HeaderViewHolder)?.bind(presentable.title)
        }
    }

    inner class ViewHolder(val view: View, val listener: PurchaseHistoryListAdapterListener) : RecyclerView.ViewHolder(view) {
        fun bind(order: PurchaseHistoryOrder) {
            itemView.titleTextView.text = order.title(itemView.context)
            itemView.subTitleTextView.text = order.subtitle
            // price is the sum of the order's product prices.
            itemView.priceTextView.text = NumberFormatter.formatPrice(order.price)

            // The click listener is reset on every bind, so a recycled view reports the order
            // currently bound to it.
            itemView.setOnClickListener {
                listener.onSelectPurchaseHistory(order)
            }
        }
    }

    inner class HeaderViewHolder(val view: View, val listener: PurchaseHistoryListAdapterListener) : RecyclerView.ViewHolder(view) {
        fun bind(title: String) {
            itemView.titleTextView.text = title
        }
    }
}
