/*
 * Shows shopping-cart rows in a RecyclerView, where each entry is either a product row or an "add"
 * row. getItemViewType maps each entry to 0 or 1, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it through that holder's configure. Row taps are forwarded to the
 * caller's onItemClick callback. In editing mode, row taps are turned off and the add row is
 * dimmed. Each product row also shows a delete button that removes its entry from both the local
 * list and ShoppingCartService.
 */
package no.mellalin.mxlib.cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.mellalin.mxlib.services.ShoppingCartService
import no.mellalin.mxlib.services.TrackerFactory

/**
 * The adapter keeps dataset by reference and removeAt changes it in place. isEditing is a val, so
 * every bind uses the mode the adapter was built with.
 */
class CartAdapter(private var dataset: MutableList<CartItemPresentable>, val isEditing: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The callback receives the tapped row's view. While it is null, taps do nothing.
     */
    var onItemClick: ((View) -> Unit)? = null

    var onDeleteItemClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only viewType 0 builds a product row. Any other value, including the -1 from
        // getItemViewType, inflates the add layout.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_cart_item, parent, false)
            // The lambda reads onItemClick when the tap happens, so the callback can be assigned
            // after holders already exist.
            val onClickListener = View.OnClickListener { view -> onItemClick?.invoke(view) }
            return ViewHolder(view, parent.context, onClickListener)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_cart_item_add, parent, false)
        val onClickListener = View.OnClickListener { view -> onItemClick?.invoke(view) }
        return AddViewHolder(view, parent.context, onClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataset[position]
        if (item is CartItemViewModel) {
            // The as? casts yield null when the holder kind does not match the entry, which leaves
            // the row unbound instead of throwing.
            val viewHolder = holder as? ViewHolder
            viewHolder?.configure(item, isEditing)
        } else if (item is CartItemAddViewModel) {
            val addViewHolder = holder as? AddViewHolder
            addViewHolder?.configure(item, isEditing)
        }
    }

    /**
     * These numbers must agree with the check in onCreateViewHolder. For example, a
     * CartItemViewModel returns 0, which gets the product-row layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataset[position]
        if (item is CartItemViewModel) {
            return 0
        } else if (item is CartItemAddViewModel) {
            return 1
        }

        return -1
    }

    override fun getItemCount() = dataset.size

    inner class AddViewHolder(val view: View, val context: Context, private val onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        fun configure(viewModel: CartItemAddViewModel, isEditing: Boolean) {
            // While editing, the add row is faded to 0.1 alpha and has no listener. A later bind
            // with isEditing false restores full alpha and the stored listener.
            val itemAlpha = if (isEditing) 0.1f else 1.0f
            val listener = if (isEditing) null else onClickListener
            itemView.findViewById<TextView>(R.id.titleTextView).text = viewModel.titleDisplayString
            itemView.findViewById<TextView>(R.id.titleTextView).setAlpha(itemAlpha)
            itemView.findViewById<ImageView>(R.id.iconImageView).setAlpha(itemAlpha)
            itemView.setOnClickListener(listener)
        }

        override fun onClick(view: View?) {
            // Do nothing
        }

        /**
         * This makes the row tappable as soon as the holder exists. Each configure call then sets
         * or clears the listener for the current mode.
         */
        init {
            itemView.setOnClickListener(onClickListener)
        }
    }

    inner class ViewHolder(val view: View, val context: Context, private val onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(view), View.OnClickListener {

        fun configure(viewModel: CartItemViewModel, isEditing: Boolean) {
            itemView.findViewById<TextView>(R.id.itemTitle).text = viewModel.titleDisplayString
            itemView.findViewById<TextView>(R.id.amountTextView).text = viewModel.amount
            itemView.findViewById<TextView>(R.id.amountDescriptionTextView).text = viewModel.unit
            itemView.findViewById<TextView>(R.id.dataExpires).text = viewModel.daysLeftDisplayString
            itemView.findViewById<TextView>(R.id.itemAmount).text = viewModel.priceDisplayString
            // drawableId is resolved as a drawable resource through the holder's context.
            itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, viewModel.drawableId))
            itemView.findViewById<TextView>(R.id.additionalInfoTextView).text = viewModel.additionalInfo
            // When additionalInfo is null, the line is set to GONE so it takes no space. The
            // discount line below follows the same rule.
            itemView.findViewById<TextView>(R.id.additionalInfoTextView).visibility = if (viewModel.additionalInfo == null) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.discountTextView).text = viewModel.discountDisplayString
            itemView.findViewById<TextView>(R.id.discountTextView).visibility = if (viewModel.discountDisplayString == null) View.GONE else View.VISIBLE
            itemView.findViewById<Button>(R.id.deleteButton).visibility = if (isEditing) View.VISIBLE else View.GONE
            // In editing mode, tapping the row does nothing, and only the delete button responds.
            itemView.setOnClickListener(if (isEditing) null else onClickListener)
        }

        override fun onClick(view: View) {
            if (view == itemView.findViewById<Button>(R.id.deleteButton)) {
                removeAt(adapterPosition)
            }
        }

        init {
            // The label and delete handler are set once per holder. The handler reads
            // adapterPosition at tap time, so a recycled holder removes its current row.
            itemView.findViewById<Button>(R.id.deleteButton).text = context.getString(R.string.cart_delete)
            itemView.setOnClickListener(onClickListener)
            itemView.findViewById<Button>(R.id.deleteButton).setOnClickListener {
                removeAt(adapterPosition)
            }
        }

        /**
         * The local row is removed and RecyclerView is told first. The following rows are then
         * rebound so their positions shift down. The service list is still read at the same index,
         * before removeFromCart drops that entry, so both lists must be ordered alike. A row already
         * removed has no position (a second tap before its animation ends) and removes nothing.
         */
        fun removeAt(position: Int) {
            if (position == RecyclerView.NO_POSITION) return
            dataset.removeAt(position)
            notifyItemRemoved(position)
            // The count passed is the size after removal. For example, deleting index 1 of 5 rows
            // passes (1, 4).
            notifyItemRangeChanged(position, dataset.size)
            var item = ShoppingCartService().getShoppingCartProducts[position]
            // A new ShoppingCartService is created for each call. The item read on the line above
            // is the one removed here and reported to the tracker.
            ShoppingCartService().removeFromCart(item)
            TrackerFactory.tracker(this.context).trackRemoveFromCart(item)
        }
    }
}
