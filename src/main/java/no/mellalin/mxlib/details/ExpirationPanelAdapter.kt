/*
 * Shows a fixed list of expiration entries in a RecyclerView: each row is inflated from
 * expiration_row, and binding copies an entry's prepared texts into it and colours them by whether
 * the entry expires soon.
 */
package no.mellalin.mxlib.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R

class ExpirationPanelAdapter(
    private val dataset: List<ExpirationRenderModel>
) : RecyclerView.Adapter<ExpirationPanelAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated against the parent without attaching, since RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.expiration_row, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataset.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataset[position])
    }


    open inner class ViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Text and colour are set on every bind, both ways, so a recycled row never keeps the
         * previous entry's colour.
         */
        open fun bind(renderModel: ExpirationRenderModel) {
            itemView.findViewById<TextView>(R.id.amountRemainingTextView).text =
                renderModel.amountRemaining
            itemView.findViewById<TextView>(R.id.daysLeftTextView).text = renderModel.daysLeft


            val color = ContextCompat.getColor(
                itemView.context,
                if (renderModel.willExpireSoon) R.color.rubine else R.color.blue
            )

            itemView.findViewById<TextView>(R.id.amountRemainingTextView).setTextColor(color)
            itemView.findViewById<TextView>(R.id.daysLeftTextView).setTextColor(color)
        }
    }
}
