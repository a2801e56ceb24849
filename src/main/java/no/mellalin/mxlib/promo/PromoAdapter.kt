/*
 * Shows promo groups in a RecyclerView as one flat list. At construction each group is flattened
 * into its header row followed by its code rows. The view type is then chosen from each row's
 * class, and the matching holder binds text and forwards taps to PromoAdapterListener. Rows are
 * built only once, so later changes to the dataset list are not reflected.
 */
package no.mellalin.mxlib.promo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.R

class PromoAdapter(
    private val dataset: List<PromoGroupRenderModel>,
    val listener: PromoAdapterListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is set in every onCreateViewHolder call from the parent. Reading it before the first
     * holder is created throws.
     */
    lateinit var context: Context

    /**
     * This is computed during construction, after dataset is assigned, so generateRows can read
     * it.
     */
    val rowPresentables = generateRows()

    override fun getItemCount(): Int = rowPresentables.size

    /**
     * Example: two groups with 2 codes and 1 code give 5 rows: header, code, code, header, code.
     */
    private fun generateRows(): List<PromoCellRenderable> {
        val result = mutableListOf<PromoCellRenderable>()
        dataset.forEach {
           result.add(it.headerRenderModel)
            result.addAll(it.promoCodeRenderModels)
        }
        return result
    }

    /**
     * Headers map to 0, button rows to 1 and every other row to 2. onCreateViewHolder depends on
     * the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        val rowPresentable = rowPresentables[position]
        if (rowPresentable is PromoHeaderCellRenderModel) {
            return 0
        } else if (rowPresentable is PromoButtonCellRenderModel) {
            return 1
        } else {
            return 2
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        if (viewType == 0) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.purchase_list_header_row, parent, false)

            return HeaderViewHolder(v)
        } else if (viewType == 1) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.promo_button_row, parent, false)
            return ButtonViewHolder(v, listener)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.purchase_list_row, parent, false)
            return ViewHolder(v, listener)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val rowPresentable = rowPresentables[position]

       // Each row class is checked against the holder type. If a pair does not match, or a row is
       // none of the three classes, that row stays unbound.
       if (rowPresentable is PromoHeaderCellRenderModel) {
           if (holder is HeaderViewHolder) {
               holder.bind(rowPresentable.title)
           }
       } else if (rowPresentable is PromoButtonCellRenderModel) {
           if (holder is ButtonViewHolder) {
               holder.bind(rowPresentable)
           }
       } else if (rowPresentable is PromoCellRenderModel) {
           if (holder is ViewHolder) {
               holder.bind(rowPresentable)
           }
       }
    }

    inner class ViewHolder(val view: View, val listener: PromoAdapterListener) :
        RecyclerView.ViewHolder(view) {

        fun bind(renderModel: PromoCellRenderModel) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = renderModel.title
            itemView.findViewById<TextView>(R.id.subTitleTextView).text = renderModel.subtitle
            // Visibility is set on every bind because holders are recycled between rows.
            itemView.findViewById<ImageView>(R.id.chevron).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.moreButton).visibility = View.VISIBLE

            // Tapping the row and tapping moreButton both open the same popup anchored to
            // moreButton. A missing promo code becomes "N/A", and that text is what the listener
            // receives.
            itemView.setOnClickListener {
                val view = itemView.findViewById<ImageButton>(R.id.moreButton)
                showPopup(view, itemView.context, renderModel.promoCode ?: "N/A", renderModel.offerId)
            }

            itemView.findViewById<ImageButton>(R.id.moreButton).setOnClickListener {
                val view = itemView.findViewById<ImageButton>(R.id.moreButton)
                showPopup(view, itemView.context, renderModel.promoCode ?: "N/A", renderModel.offerId)
            }

        }

        /**
         * The popup has a single share item. Clicking any item forwards the title and offerId and
         * returns true to mark the click handled.
         */
        private fun showPopup(view: View, context: Context, title: String, offerId: String?) {
            val popup = PopupMenu(context, view)
            popup.setOnMenuItemClickListener {
                listener.onPromoCodeTap(title, offerId)
                true
            }
            popup.menu.add(context.getString(R.string.promo_share_action))

            popup.show()
        }
    }

    inner class HeaderViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(text: String?) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = text
        }
    }

    inner class ButtonViewHolder(val view: View, val listener: PromoAdapterListener) :
        RecyclerView.ViewHolder(view) {

        fun bind(renderModel: PromoButtonCellRenderModel) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = renderModel.title

            // Button rows call onAddPromoCodeTap without passing any row data.
            itemView.setOnClickListener {
                listener.onAddPromoCodeTap()
            }

        }
    }
}
