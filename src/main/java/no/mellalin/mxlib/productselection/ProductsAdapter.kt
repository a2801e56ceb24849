/*
 * Binds product rows to RecyclerView items that behave as a single-choice radio list.
 * onBindViewHolder passes each row to ViewHolder.configure, which fills texts, shows or hides the
 * gift icon and subtitle, and records the selected item view. The click listener built for each
 * holder moves the check mark, rewrites isSelected across the whole dataset and then calls
 * onItemClick. selectedView is shared between binding and clicking, so the row to uncheck on the
 * next tap comes from whichever of the two ran last.
 */
package no.mellalin.mxlib.productselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.strike
import no.fennerel.ocmc.common.toSpannable

class ProductsAdapter(private val dataset: List<ProductViewHolderViewModel>) :
    RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    var onItemClick: ((View) -> Unit)? = null
    /**
     * Item view whose radio button is currently checked; configure sets it when binding a selected
     * row and each tap sets it to the tapped row.
     */
    var selectedView: View? = null

    inner class ViewHolder(val view: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener(onClickListener)
        }

        fun configure(viewModel: ProductViewHolderViewModel) {
            itemView.findViewById<ImageView>(R.id.giftImageView).visibility =
                if (viewModel.hasCampaignProduct) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.productNameTextView).text =
                viewModel.nameDisplayString
            // Text is set only for a non-null subtitle; otherwise the old text stays but the view
            // is hidden below.
            viewModel.subtitleNameDisplayString?.let {
                itemView.findViewById<TextView>(R.id.productSubtitleNameTextView).text =
                    it.toSpannable().strike(it)
            }
            // Shown only when a subtitle exists and differs from the name, so a name "Basic" with
            // subtitle "Basic" keeps it hidden.
            itemView.findViewById<TextView>(R.id.productSubtitleNameTextView).visibility =
                if (viewModel.subtitleNameDisplayString != null &&
                    viewModel.subtitleNameDisplayString != viewModel.nameDisplayString)
                    View.VISIBLE else View.GONE
            itemView.findViewById<RadioButton>(R.id.payment_selector).isChecked = viewModel.isSelected
            if (viewModel.isSelected) {
                selectedView = itemView
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.viewholder_product, parent, false)
        // Unchecks the previous row before checking the tapped one, and keeps the choice in the
        // rows' data for later binds. It then notifies, and only afterwards records the new row,
        // so the callback still sees the old selectedView.
        return ViewHolder( view, View.OnClickListener {
            selectedView?.let {
                it.findViewById<RadioButton>(R.id.payment_selector)?.isChecked = false
            }
            it.findViewById<RadioButton>(R.id.payment_selector).isChecked = true
            // The index comes from the tapped view's RecyclerView; every row is reset, so only the
            // row at that index keeps isSelected true, and NO_POSITION (-1) leaves none selected.
            val position = (it.parent as RecyclerView).getChildAdapterPosition(it)
            dataset.forEachIndexed { index, row -> row.isSelected = index == position }
            onItemClick?.invoke(view)
            selectedView = it
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.configure(dataset[position])
    }

    override fun getItemCount(): Int = dataset.size
}
