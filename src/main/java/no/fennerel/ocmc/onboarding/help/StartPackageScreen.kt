/*
 * Shows the start-package options. Two retail rows each navigate to the map screen, passing a
 * title from a string resource and a showMyCallRetail flag: true for retailLinearLayout and false
 * for otherRetailLinearLayout. The SSN row is hidden unless the fragment's arguments parse with
 * showSSNDetails set to true.
 */
package no.fennerel.ocmc.onboarding.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import no.fennerel.ocmc.onboarding.R

class StartPackageScreen : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_package_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.retailLinearLayout).setOnClickListener {
            val title = getString(R.string.map_title_visit_mycall_shop)
            val action = StartPackageScreenDirections.actionStartPackageScreenToMapScreen(title, true)
            Navigation.findNavController(it).navigate(action)
        }

        requireView().findViewById<LinearLayout>(R.id.otherRetailLinearLayout).setOnClickListener {
            val title = getString(R.string.map_title_buy_starterpack)
            val action = StartPackageScreenDirections.actionStartPackageScreenToMapScreen(title, false)
            Navigation.findNavController(it).navigate(action)
        }

        // Hiding the row first keeps it gone when the arguments are null or the flag is false.
        requireView().findViewById<LinearLayout>(R.id.ssnLinearLayout).visibility = View.GONE

        // fromBundle throws IllegalArgumentException if title or showSSNDetails is absent, so any
        // non-null arguments bundle must carry both keys.
        if (arguments != null && StartPackageScreenArgs.fromBundle(arguments!!).showSSNDetails ){
            requireView().findViewById<LinearLayout>(R.id.ssnLinearLayout).visibility = View.VISIBLE
        }

    }
}
