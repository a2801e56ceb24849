/*
 * Shows Page names in a RecyclerView and narrows them with a case-insensitive text search.
 * searchFor rebuilds dataSetFiltered from the full dataset, and binding, item count and click
 * lookup all read that filtered list, so callers must call notifyDataSetChanged after a search.
 * Each row stores its position as the view tag, and the shared click listener turns that tag back
 * into a Page through pageForPosition.
 */
package no.fennerel.ocmc.mycall.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.terms.Page

class SearchAdapter constructor(internal var dataset: List<Page>, internal var onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    /**
     * Starts as the full dataset; searchFor replaces this list rather than changing it in place.
     */
    var dataSetFiltered: List<Page> = dataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.search_row, parent, false)
        return ViewHolder(rowView, onClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tag lets the one shared click listener tell which row was tapped.
        holder.itemView.tag = position
        val page = dataSetFiltered[position]
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = page.name
    }

    override fun getItemCount(): Int {
        return dataSetFiltered.size
    }

    fun searchFor(searchString: String) {
        if (searchString.isEmpty()) {
            this.dataSetFiltered = this.dataset
        }
        val filteredPages = mutableListOf<Page>()
        for (page in this.dataset) {
            // A page matches on its content or its name; an empty search text is contained in
            // every string, so it keeps all pages.
            if (page.pageContent
                    .toLowerCase()
                    .contains(searchString.toLowerCase()) ||
                page.name.toLowerCase().contains(searchString.toLowerCase())
            ) {
                filteredPages.add(page)
            }
        }
        this.dataSetFiltered = filteredPages
    }

    fun pageForPosition(position: Int): Page? {
        return dataSetFiltered[position]
    }

    class ViewHolder(view: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
