/*
 * Lists term pages by name in rows inflated from terms_row. One caller-supplied click listener is
 * attached to every row as it is created, and getTermForPosition returns the page behind an index.
 */
package no.fennerel.ocmc.mycall.terms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.fennerel.ocmc.mycall.R

class TermsAdapter(internal var dataset: List<Page>, internal var onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<TermsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var termTextView: TextView = view.findViewById(R.id.textview_term)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.terms_row, parent, false)
        // The listener is set once per created row, not on each bind, so a recycled row keeps it.
        layout.setOnClickListener(onClickListener)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val term = dataset[position]
        holder.termTextView.text = term.name
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    /**
     * A position outside the dataset throws IndexOutOfBoundsException.
     */
    fun getTermForPosition(position: Int): Page {
        return dataset[position]
    }
}
