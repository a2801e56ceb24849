/*
 * Lists one order's details as one row per product, followed by a single receipt row holding
 * totals, order data and a PDF button. The row models are built once from the order when the
 * adapter is created. getItemViewType maps each model to view type 0 or 1, onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder passes the model's data to the matching
 * holder. Receipt downloads are handed to the listener.
 */
package no.mellalin.mxlib.purchasehistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.mellalin.mxlib.utils.DiscountFormatter
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmcpayment.util.NumberFormatter

class PurchaseHistoryDetailAdapter(
    val dataset: PurchaseHistoryOrder,
    val listener: PurchaseHistoryDetailAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once at construction, so later changes to the order's product list are not reflected
     * without a new adapter.
     */
    private val rowPresentables: List<CellPresentable> = generateRows()

    /**
     * Three products give four rows, with the receipt at index 3. An empty product list gives just
     * the receipt row.
     */
    private fun generateRows(): List<CellPresentable> {
        val result = ArrayList<CellPresentable>()
        result.addAll(dataset.products.map {
            PurchaseLineRenderModel(it)
        })
        result.add(PurchaseReceiptRenderModel(dataset))
        return result
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 gets the product layout and every other type the receipt layout; this must agree
        // with getItemViewType.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.purchase_detail_row, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.purchase_detail_receipt_row, parent, false)
            ReceiptViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val row = rowPresentables[position]
        // The casts depend on getItemViewType having given this position the holder type for its
        // model.
        when (row) {
            is PurchaseLineRenderModel -> (holder as? ViewHolder)?.bind(row.purchaseHistory)
            is PurchaseReceiptRenderModel -> (holder as? ReceiptViewHolder)?.bind(row.order, listener)
        }
    }

    override fun getItemCount(): Int = rowPresentables.size

    override fun getItemViewType(position: Int): Int {
        val row = rowPresentables[position]
        return when (row) {
            is PurchaseLineRenderModel -> 0
            else -> 1
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(purchaseHistory: PurchaseHistory) {
            val userPrice = purchaseHistory.userPrice
            val listPrice = purchaseHistory.price

            itemView.findViewById<TextView>(R.id.titleTextView).text = purchaseHistory.title
            itemView.findViewById<TextView>(R.id.subTitleTextView).text = purchaseHistory.subtitle
            itemView.findViewById<TextView>(R.id.priceTextView).text =
                NumberFormatter.formatPrice(purchaseHistory.userPrice)
            // Both prices are cut to Int before formatting, so 149.9 becomes 149. The text is set
            // even when the view is hidden below.
            itemView.findViewById<TextView>(R.id.discountTextView).text =
                DiscountFormatter.discountPercentDisplayString(
                    userPrice.toInt(),
                    listPrice.toInt(),
                    itemView.context
                )
            // The compare uses the exact Double prices, so any difference shows the discount text.
            itemView.findViewById<TextView>(R.id.discountTextView).visibility =
                if (purchaseHistory.userPrice != purchaseHistory.price) View.VISIBLE else View.GONE
        }
    }

    inner class ReceiptViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(order: PurchaseHistoryOrder, listener: PurchaseHistoryDetailAdapterListener) {
            val products = order.products
            val discount =
                products.filter { it.userPrice != it.price }.sumOf { it.price - it.userPrice }
            val vat = products.map { it.vat }.sum()
            val total = products.sumOf { it.userPrice }
            // Only the first product with a non-null refund counts, and with none the refund is
            // 0.0. For example, a total of 250 with a first refund of 50 shows 200.
            val refunded = products.mapNotNull { it.refunded }.firstOrNull() ?: 0.0
            val actualTotal = total - refunded

            // The discount section shows only when at least one product's paid price differs from
            // its list price.
            itemView.findViewById<ConstraintLayout>(R.id.discountConstraintLayout).visibility =
                if (order.products.filter { it.userPrice != it.price }.isEmpty()) View.GONE else View.VISIBLE

            itemView.findViewById<TextView>(R.id.discountSumTextView).text = NumberFormatter.formatPrice(discount)
            itemView.findViewById<TextView>(R.id.totalSumTextView).text = NumberFormatter.formatPrice(actualTotal)
            // Rebinding replaces the previous click listener, so the button always downloads the
            // order bound last.
            itemView.findViewById<Button>(R.id.pdfButton).setOnClickListener {
                listener.onDownloadReceipt(order)
            }

            itemView.findViewById<TextView>(R.id.orderIdTextView).text =
                view.context.getString(R.string.purchase_history_order_id, order.orderId)

            itemView.findViewById<TextView>(R.id.orderDateTextView).text =
                DateHelper.formattedDateStringWithTime(order.date)

            itemView.findViewById<TextView>(R.id.paymentMethodTextView).text =
                order.prettyCardName(view.context)

            itemView.findViewById<TextView>(R.id.refundedSumTextView).text = NumberFormatter.formatPrice(refunded)

            // A refund of zero or less hides the refund section, though its text is still set.
            itemView.findViewById<ConstraintLayout>(R.id.refundedConstraintLayout).visibility = if (refunded > 0) View.VISIBLE else View.GONE
        }
    }
}
