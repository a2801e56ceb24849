/*
 * Screen for picking a country, with a popular list and a full list that a search field filters as
 * the user types. Each of the view model's two LiveData feeds one list, and every update builds a
 * fresh adapter and attaches it to that list's RecyclerView. The text watcher swaps the full list
 * between allCountriesAdapter and a filtered adapter made for each search, and toggles the
 * no-search and empty-result groups. allCountriesAdapter is what comes back when the search is
 * cleared, so it must hold the latest countries.
 */
package no.mellalin.mxlib.landselector

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.BaseActivity
import no.mellalin.mxlib.R

class LandSelectorActivity : BaseActivity() {
    private lateinit var viewModel: LandSelectorViewModel
    
    // Empty until the countries arrive, so that a search cleared before then has a list to show.
    private var allCountriesAdapter = AllCountriesAdapter(emptyList())
    private lateinit var filterCountriesAdapter: RecyclerView.Adapter<*>
    private lateinit var popularCountriesAdapter: RecyclerView.Adapter<*>
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.land_selector_activity)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The view model must be set before the watcher, which calls it on every text change.
        setUpViewModel()
        setUpTextWatcher()
    }

    private fun setUpViewModel() {
        viewModel = ViewModelProviders.of(this).get(LandSelectorViewModel::class.java)

        // This can fire again whenever the stored products change, and each time it builds a new
        // adapter. A search in the field is then run again over the new countries.
        viewModel.getCountries().observe(this, Observer { result ->
            result?.let {
                allCountriesAdapter = AllCountriesAdapter(it)
                setUpRecyclerView(findViewById(R.id.allCountriesRecyclerView), allCountriesAdapter)
                val search = findViewById<EditText>(R.id.countrySearchInput)
                // Replacing the text with itself fires onTextChanged, which reruns the search
                // against the list just received.
                if (search.text.isNotBlank()) search.text.replace(0, search.length(), search.text.toString())
            }
        })

        viewModel.getPopularCountries().observe(this, Observer { result ->
            result?.let {
                popularCountriesAdapter = PopularCountriesAdapter(it)
                setUpRecyclerView(findViewById(R.id.popularCountriesRecyclerView),
                        popularCountriesAdapter)
            }
        })
    }

    private fun setUpTextWatcher() {
        val editText = findViewById<EditText>(R.id.countrySearchInput)
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(input: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(input: CharSequence, start: Int, before: Int, count: Int) {
                val text = input.toString()
                // A blank query, spaces included, counts as no search.
                if (text.isBlank()) {
                    // The search returns the same Country objects the full list holds, so included
                    // matches left from a search are cleared before it is shown again.
                    allCountriesAdapter.resetDataset()
                    findViewById<RecyclerView>(R.id.allCountriesRecyclerView).swapAdapter(
                            allCountriesAdapter, true)
                    findViewById<Group>(R.id.noSearchGroup).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.allCountriesRecyclerView).visibility = View.VISIBLE
                    findViewById<Group>(R.id.emptyViewGroup).visibility = View.GONE
                } else {
                    findViewById<Group>(R.id.noSearchGroup).visibility = View.GONE
                    // Matches come from the countries held in the view model, not from the adapter
                    // in place.
                    val matchingCountries = viewModel.findCountriesMatching(text)
                    if (matchingCountries.isNotEmpty()) {
                        // A fresh adapter per keystroke; allCountriesAdapter stays untouched for
                        // when the search is cleared.
                        filterCountriesAdapter = AllCountriesAdapter(matchingCountries)
                        findViewById<RecyclerView>(R.id.allCountriesRecyclerView).swapAdapter(
                                filterCountriesAdapter, true)
                        findViewById<RecyclerView>(R.id.allCountriesRecyclerView).visibility = View.VISIBLE
                        findViewById<Group>(R.id.emptyViewGroup).visibility = View.GONE
                    } else {
                        // No match hides the list and shows the empty group; the last filtered
                        // adapter stays attached but hidden.
                        findViewById<RecyclerView>(R.id.allCountriesRecyclerView).visibility = View.GONE
                        findViewById<Group>(R.id.emptyViewGroup).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun setUpRecyclerView(recyclerView: RecyclerView, viewAdapter: RecyclerView.Adapter<*>) {
        // Each call sets a new LinearLayoutManager, and the observers call this again on every
        // update.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = viewAdapter
    }
}
