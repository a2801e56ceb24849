/*
 * Shows a list of duration options as cards and reports taps on them. onCreateViewHolder sizes
 * each card from the parent's measured width and routes its click to onItemClick with the card's
 * root view. onBindViewHolder then calls configure, which sets the texts, colors, background,
 * elevation, discount box and click handling from the item's flags. The context field is filled in
 * onCreateViewHolder and read while binding, so binding relies on a holder having been created
 * first.
 */
package no.mellalin.mxlib.durationpicker

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.mellalin.mxlib.productselection.DurationViewHolderViewModel
import no.fennerel.ocmc.common.UIUtil

/**
 * dataset is read directly for the count, for binding and for card sizing. The adapter never
 * changes it or calls a notify method, so a changed list needs a new adapter.
 */
class DurationAdapter(private val dataset: List<DurationViewHolderViewModel>) :
    RecyclerView.Adapter<DurationAdapter.ViewHolder>() {
    var selectedView: RecyclerView.ViewHolder? = null

    /**
     * Receives the tapped card's root view. It is read at click time, so it can be assigned after
     * holders already exist.
     */
    var onItemClick: ((View) -> Unit)? = null

    /**
     * Assigned from the parent in each onCreateViewHolder and used for colors and drawables.
     * Reading it before any holder is created throws.
     */
    lateinit var context: Context

    override fun getItemCount(): Int = dataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.viewholder_duration, parent,
                false
            )

        // The card root takes a share of the width for up to three items, while the inner
        // validityWrapper is always sized as one of three columns.
        view.layoutParams = view.newLayoutParamsForView(parent, fill = true)
        val wrapper = view.findViewById<ConstraintLayout>(R.id.validityWrapper)
        wrapper.layoutParams = view.findViewById<ConstraintLayout>(R.id.validityWrapper).newLayoutParamsForView(parent, fill = false)

        return ViewHolder(view) {
            onItemClick?.invoke(view)
        }
    }

    fun selectViewHolder(viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder != selectedView) {
        }
        selectedView = viewHolder
    }

    /**
     * With fill set, columns are the item count capped at 3; without it, columns are always 3.
     * Padding of (columns - 1) * 20 + 80 dp is taken from the parent's measured width before
     * dividing. For example, five items with fill give 3 columns, 120 dp of padding and a width of
     * (W - px(120)) / 3, while two items give 2 columns and 100 dp.
     */
    private fun View.newLayoutParamsForView(parent: ViewGroup, fill: Boolean): ViewGroup.LayoutParams {
        val lp = layoutParams
        val count = if (fill) dataset.size else 3
        val columnCount = if (dataset.size <= 3) count else 3
        val listPadding = UIUtil.dpToPx(parent.context, (columnCount - 1) * 20 + 80)
        lp.width = (parent.measuredWidth - listPadding) / columnCount
        return lp
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.configure(dataset[position])
    }

    inner class ViewHolder(
        val view: View,
        val onClickListener: View.OnClickListener
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * configure later sets this listener to null for unavailable items and restores it for
         * available ones, which matters when holders are recycled.
         */
        init {
            itemView.setOnClickListener(onClickListener)
        }

        fun configure(viewModel: DurationViewHolderViewModel) {
            select(viewModel.isSelected, viewModel.isAvailable)
            itemView.findViewById<TextView>(R.id.durationTextView).text = viewModel.durationDisplayString
            itemView.findViewById<TextView>(R.id.priceTextView).text = viewModel.priceDisplayString
            itemView.findViewById<TextView>(R.id.validityTextView).text = viewModel.validityDisplayString
            viewModel.isUnlimited

            // colorForSelected returns a resource id, and unavailable items override it with the
            // disabled color. The price text color is not set here.
            val color = colorForSelected(viewModel.isSelected)
            itemView.findViewById<TextView>(R.id.durationTextView).setTextColor(
                ContextCompat.getColor(context, if (viewModel.isAvailable) color else R.color.disabledDurationText)
            )
            itemView.findViewById<TextView>(R.id.validityTextView).setTextColor(
                ContextCompat.getColor(context, if (viewModel.isAvailable) color else R.color.disabledDurationText)
            )
            itemView.setOnClickListener(
                if (viewModel.isAvailable) onClickListener else null
            )

            val isCampaignDuration = viewModel.isCampaign
            val isVisible = if (isCampaignDuration) View.VISIBLE  else View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.discountBox).visibility = isVisible
            itemView.findViewById<View>(R.id.discountLineView).visibility = isVisible
            itemView.findViewById<TextView>(R.id.discountedPriceTextView).text = viewModel.discountPriceDisplayString
            // The existing params object is changed in place: 10dp under a discount box, 20dp
            // otherwise.
            val params = itemView.findViewById<TextView>(R.id.priceTextView).layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = UIUtil.dpToPx(itemView.context, if (isCampaignDuration) 10F else 20F)
        }

        private fun colorForSelected(isSelected: Boolean): Int {
            return if (isSelected) R.color.textOnEnabledSurface else R.color.blueText
        }

        /**
         * An unavailable item always gets the disabled background; an available one gets the
         * selected or plain drawable. The indicator and the 20F elevation follow isSelected even
         * for unavailable items.
         */
        fun select(isSelected: Boolean, isAvailable: Boolean) {
            val selectedDrawableId = if (isSelected) {
                R.drawable.rounded_duration_picker_selected
            } else {
                R.drawable.rounded_duration_picker
            }

            val backgroundDrawableId = if (isAvailable) {
                selectedDrawableId
            } else {
                R.drawable.rounded_duration_picker_disabled
            }

            itemView.findViewById<ConstraintLayout>(R.id.validityWrapper)
                .background = ContextCompat.getDrawable(context, backgroundDrawableId)

            // Show/hide selection indicator
            itemView.findViewById<View>(R.id.selectedIndicatorView)
                .visibility = if (isSelected) View.VISIBLE else View.GONE

            itemView.findViewById<ConstraintLayout>(R.id.validityWrapper)
                .elevation = if (isSelected) 20F else 0F

            // Selection pulses the box to 1.15 over 100 ms, then back to 1 over another 100 ms; the
            // view's one animator drops the listener for the way back, so the pulse ends there.
            // Unselected binds leave the scale unchanged.
            if (isSelected) {
                // This runs on every bind of a selected item, including rebinds, not only on the
                // tap that chose it.
                itemView.findViewById<ConstraintLayout>(R.id.validityWrapper)
                    .animate()
                    .setDuration(100)
                    .scaleY(1.15F)
                    .scaleX(1.15F)
                    .setListener(object : EndAnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            itemView.findViewById<ConstraintLayout>(R.id.validityWrapper)
                                .animate()
                                .setListener(null)
                                .setDuration(100)
                                .scaleY(1F)
                                .scaleX(1F)
                        }
                    })
            }
        }
    }
}
