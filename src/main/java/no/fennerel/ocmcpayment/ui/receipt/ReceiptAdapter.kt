/*
 * Shows a receipt's product lines in a RecyclerView, one receipt_line_row per PaymentProduct, in
 * list order. onCreateViewHolder inflates a row, and onBindViewHolder passes the product at that
 * position to ViewHolder.configure, which fills the row's views.
 */
package no.fennerel.ocmcpayment.ui.receipt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.util.NumberFormatter

class ReceiptAdapter(private val dataset: List<PaymentProduct>) :
    RecyclerView.Adapter<ReceiptAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.receipt_line_row, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.configure(dataset[position])
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Fills title, price and subtitle on every bind. Rows are recycled, so each field and the
         * subtitle's visibility must be set again each time, or a reused row would show the
         * previous product's values.
         */
        fun configure(product: PaymentProduct) {
            itemView.findViewById<TextView>(R.id.productNameTextView).text = product.title
            itemView.findViewById<TextView>(R.id.productPriceTextView).text =
                NumberFormatter.formatWithTwoDecimals(product.price)
            itemView.findViewById<TextView>(R.id.productSubtitleTextView).text = product.subtitle
            // A null subtitle sets the view to GONE, so the row collapses instead of leaving an
            // empty line; otherwise it is VISIBLE.
            itemView.findViewById<TextView>(R.id.productSubtitleTextView).visibility =
                if (product.subtitle == null) View.GONE else View.VISIBLE
        }
    }
}
