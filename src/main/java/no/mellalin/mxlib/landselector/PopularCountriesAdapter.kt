package no.mellalin.mxlib.landselector

import no.mellalin.mxlib.R
import no.mellalin.mxlib.models.Country

class PopularCountriesAdapter(private val dataset: List<Country>): CountriesAdapter(dataset) {
    /**
     * Same binding as the full list, with only the row layout changed.
     */
    override val layout_res_id = R.layout.viewholder_country_popular
}
