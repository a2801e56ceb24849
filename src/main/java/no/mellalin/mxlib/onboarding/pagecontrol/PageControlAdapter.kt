/*
 * Draws a row of page-indicator dots, one per page, and highlights the dot at the selected index.
 * The adapter keeps that index. Calling updateSelection stores a new index and rebinds every row.
 * Each bind gives the row's dotView the selected or the unselected background.
 */
package no.mellalin.mxlib.onboarding.pagecontrol

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.R

class PageControlAdapter(val size: Int) : RecyclerView.Adapter<PageControlAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first dot is highlighted before any call to updateSelection. An index
     * outside 0 until size highlights no dot.
     */
    private var selectedIndex: Int = 0

    override fun getItemCount(): Int {
        return size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageControlAdapter.ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.page_control_row, parent, false)
        return ViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: PageControlAdapter.ViewHolder, position: Int) {
        holder.bind(position == selectedIndex)
    }

    fun updateSelection(index: Int) {
        this.selectedIndex = index
        // Rebinding every row repaints both the old and the new selected dot.
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(isSelected: Boolean) {
            val resId = if (isSelected) R.drawable.rounded_button_alt2 else R.drawable.rounded_page_control_unselected
            val drawable = ContextCompat.getDrawable(itemView.context, resId)
            // The row layout must contain a view with the id dotView, because it is looked up on
            // each bind.
            itemView.findViewById<View>(R.id.dotView).background = drawable

        }

    }
}
