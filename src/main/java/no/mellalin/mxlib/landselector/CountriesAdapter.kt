/*
 * Shows countries in a RecyclerView, with the row layout left to subclasses through layout_res_id.
 * onCreateViewHolder inflates that layout, and onBindViewHolder hands each country to its holder's
 * assign. assign fills the name, the included-country lines and the flag, and wires a click that
 * opens ProductSelectionActivity. The included-country lines come from each Country's
 * includedMatches, which resetDataset clears across the list.
 */
package no.mellalin.mxlib.landselector

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import no.mellalin.mxlib.R
import no.mellalin.mxlib.models.Country
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.productselection.ProductSelectionActivity

abstract class CountriesAdapter(private val dataset: List<Country>):
        RecyclerView.Adapter<CountriesAdapter.ViewHolder>() {
    abstract val layout_res_id: Int

    /**
     * Clears includedMatches on every country, so rebound rows show an empty info text again.
     */
    fun resetDataset() {
        dataset.forEach { country -> country.includedMatches = null }
    }
    
    override fun getItemCount(): Int {
        return dataset.size
    }

    open inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        protected lateinit var baseView: View

        init {
            baseView = view.findViewById(R.id.viewHolder)
        }

        open fun assign(country: Country, isLast: Boolean) {
            baseView.findViewById<TextView>(R.id.countryName).text = country.name

            // One line per included match, each ending in a newline; with includedMatches null the
            // text stays empty.
            var infoText = ""
            country.includedMatches?.forEach { includedCountry ->
                infoText += view.context.getString(R.string.country_included_in, includedCountry) +
                        "\n"
            }
            baseView.findViewById<TextView>(R.id.info).text = infoText

            Picasso.get().load(country.imgPath).into(baseView.findViewById<ImageView>(R.id.flagImage))

            itemView.setOnClickListener {
                startProductSelectionActivity(DataType.MinutesTo(country.countryCode))
            }

            itemView.findViewById<View>(R.id.dividerView).visibility =
                    when (isLast) {
                        true -> View.INVISIBLE
                        false -> View.VISIBLE
                    }
        }

        private fun startProductSelectionActivity(type: DataType) {
            val intent = Intent(view.context, ProductSelectionActivity::class.java)
            // The DataType travels as its rawValue under the key "type".
            intent.putExtra("type", type.rawValue)
            view.context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout_res_id,
                parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the final row counts as last and hides its divider: with five countries, position 4
        // gets true.
        holder.assign(dataset[position], position == dataset.size - 1)
    }
}
