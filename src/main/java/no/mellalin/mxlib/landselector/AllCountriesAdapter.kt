/*
 * Country adapter whose rows use the layout for the full country list.
 */
package no.mellalin.mxlib.landselector

import no.mellalin.mxlib.R
import no.mellalin.mxlib.models.Country

class AllCountriesAdapter(private val dataset: List<Country>): CountriesAdapter(dataset) {
    override val layout_res_id = R.layout.viewholder_country_all
}
