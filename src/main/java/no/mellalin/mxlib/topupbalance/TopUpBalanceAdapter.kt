/*
 * Lists top-up products as rows with a price and a radio button and keeps only one radio checked
 * across all rows. A tap on the row (ViewHolder.onClick) or on the radio (the listener set in
 * onBindViewHolder) puts that product into the shared ShoppingCart, unchecks the previous radio,
 * records the new radio and its position, then asks the fragment to show the summary and enable
 * its next step. Because holders are recycled, selectedPosition is what decides which row is drawn
 * checked on each rebind.
 */
package no.mellalin.mxlib.topupbalance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.R
import no.mellalin.mxlib.ShoppingCart
import no.mellalin.mxlib.StringUtil
import no.fennerel.ocmc.mycall.models.Product

class TopUpBalanceAdapter(private val dataset: List<TopupBalanceRenderModel>, val externalView: TopUpBalanceFragment) :
    RecyclerView.Adapter<TopUpBalanceAdapter.ViewHolder>() {

    /**
     * The radio last selected; a recycled holder may now show another row, so rebinds rely on
     * selectedPosition instead.
     */
    var selected: RadioButton? = null
    var selectedPosition: Int? = null

    /**
     * Declared inner so its click handler can update the adapter's selected and selectedPosition.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        lateinit var topUpProduct: TopupBalanceRenderModel
        lateinit var price: TextView
        lateinit var selector: RadioButton

        init {
            view.setOnClickListener(this)
            price = view.findViewById(R.id.product_price)
            selector = view.findViewById(R.id.product_selector)
        }

        fun assign(product: TopupBalanceRenderModel) {
            // INVISIBLE rather than GONE keeps the row layout the same width whether or not the
            // gift icon shows.
            itemView.findViewById<ImageView>(R.id.giftIconImageView).visibility = if (product.isDiscount) View.VISIBLE else View.INVISIBLE
            topUpProduct = product
            price.text = StringUtil.formatMoney(product.normalPrice)
        }

        override fun onClick(view: View) {
            selectedPosition = adapterPosition
            selector.isChecked = true
            val newSelected: RadioButton = selector
            val product = Product.fromTopupProduct(topUpProduct.product)
            ShoppingCart.getInstance().product = product
            val previousSelected = selected
            // The selector was checked just above, so this branch always runs on a row tap.
            if (newSelected.isChecked) {
                showSummaryAmount()
                selected?.apply {
                    // Example: tapping row 2 after row 0 unchecks row 0's radio; tapping row 2
                    // again leaves it checked.
                    if (newSelected != previousSelected && previousSelected != null) {
                        previousSelected.isChecked = false
                    }
                }
                selected = newSelected
                enableNext()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.buy_topup_balance_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product: TopupBalanceRenderModel = dataset[position]
        holder.assign(product)
        val selectedProduct = Product.fromTopupProduct(product.product)
        // Example: with selectedPosition 3, scrolling row 3 back into view rechecks it, points
        // selected at this holder's radio and calls enableNext again.
        if (selectedPosition != null && selectedPosition == position) {
            holder.selector.isChecked = true
            selected = holder.selector
            enableNext()
        } else {
            // A reused holder may still show the check of the row it showed before.
            holder.selector.isChecked = false
        }
        // A tap on the radio itself, like one on the row, records the position for later rebinds.
        holder.selector.setOnClickListener {
            // The position is the one captured at bind time, not read when the click happens.
            selectedPosition = position
            val newSelected = holder.selector
            ShoppingCart.getInstance().product = selectedProduct
            val previousSelected = selected
            // A click on a RadioButton leaves it checked, so this branch runs on each radio tap.
            if (newSelected.isChecked) {
                showSummaryAmount()
                if (selected != null && newSelected != selected && previousSelected != null) {
                    previousSelected.isChecked = false
                }
                selected = newSelected
                enableNext()
            }
        }
    }

    /**
     * One row per dataset entry; an empty list shows no rows and nothing can be selected.
     */
    override fun getItemCount(): Int {
        return dataset.size
    }

    private fun showSummaryAmount() {
        externalView.showSummaryAmount()
    }

    private fun enableNext() {
        externalView.enableNext()
    }
}
