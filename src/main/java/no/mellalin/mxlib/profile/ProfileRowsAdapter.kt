/*
 * Binds a fixed list of ProfileRow values to profile_row item views in a RecyclerView. Each bound
 * holder takes its title and icon from the enum's resources and forwards taps to the listener
 * given at construction.
 */
package no.mellalin.mxlib.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.profile_row.view.*

import no.mellalin.mxlib.R

class ProfileRowsAdapter(
    private var dataset: List<ProfileRow>,
    val listener: ProfileRowAdapterListener
) :
    RecyclerView.Adapter<ProfileRowsAdapter.ViewHolder>() {

    /**
     * Declared inner so that its click handlers can reach the adapter's listener.
     */
    inner class ViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view), View.OnClickListener{
        fun configure(profileRow: ProfileRow) {
            itemView.titleTextView.text = context.getString(profileRow.getTitle())
            itemView.prefixIconImageView.setImageDrawable(context?.let { ContextCompat.getDrawable(it, profileRow.getIconPath()) })

            // Set again on every bind, replacing any handler left from an earlier row in this
            // recycled view, so a tap reports the row currently shown.
            itemView.setOnClickListener {
                listener.onRowSelected(profileRow)
            }
        }

        override fun onClick(v: View?) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.profile_row, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profileRow = dataset[position]
        holder.configure(profileRow)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }
}
