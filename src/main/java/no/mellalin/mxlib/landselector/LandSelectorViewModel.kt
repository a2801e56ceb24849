/*
 * Supplies country lists built from one ObjectBox query over every stored TopUpProductV2. Both
 * lists are mapped from that same query LiveData through TopupTransformer, so a change to the
 * stored products recomputes them. getCountries and getPopularCountries create their LiveData on
 * first call and return that instance afterwards, and findCountriesMatching searches the latest
 * value of the first.
 */
package no.mellalin.mxlib.landselector

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.objectbox.android.ObjectBoxLiveData
import no.mellalin.mxlib.models.Country
import no.mellalin.mxlib.utils.TopupTransformer
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.TopUpProductV2
import unnamed.Storage

class LandSelectorViewModel: ViewModel() {
    private var _countries: LiveData<List<Country>>? = null
    private var _popularCountries: LiveData<List<Country>>? = null
    private val topUpLiveData: ObjectBoxLiveData<TopUpProductV2>

    init {
        // Touch Storage so that it is initialised
        Storage
        this.topUpLiveData = ObjectBoxLiveData(ObjectBox.boxStore.boxFor(TopUpProductV2::class.java)
                .query().build())
    }

    fun getCountries(): LiveData<List<Country>> {
        if (_countries == null) {
            // Built once per view model, so later observers share the same mapped LiveData.
            _countries = loadCountries()
        }
        return _countries!!
    }

    fun getPopularCountries(): LiveData<List<Country>> {
        if (_popularCountries == null) {
            _popularCountries = loadPopularCountries()
        }
        return _popularCountries!!
    }

    private fun loadCountries(): LiveData<List<Country>> {
        return Transformations.map(topUpLiveData) { entities ->
            TopupTransformer.transformCountries(entities).sortedBy { country ->
                country.name
            }
        }
    }

    private fun loadPopularCountries(): LiveData<List<Country>> {
        return Transformations.map(topUpLiveData) { entities ->
            TopupTransformer.transformCountries(entities).sortedByDescending({ it.popularity }).take(3)
        }
    }

    fun findCountriesMatching(input: String): List<Country> {
        val matches = ArrayList<Country>()
        // Needs getCountries to have been called; while no value has arrived the list is empty and
        // nothing matches.
        for (country in _countries!!.value.orEmpty()) {
            var match = country.matchesName(input)
            if (country.includedCountryNames != null) {
                // Asked even when the name already matched, and a true result adds the country on
                // its own.
                if (country.addIncludedMatches(input)) {
                    match = true
                }
            }

            if (match) {
                matches.add(country)
            }
        }
        return matches
    }
}
