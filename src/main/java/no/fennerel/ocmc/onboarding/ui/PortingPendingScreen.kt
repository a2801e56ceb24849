/*
 * Shows the porting-pending onboarding step. Titles and button text come from the InfoScreenInfo
 * in the navigation arguments. The subtitle is replaced by a formatted date when the view model
 * has one. The button records an onboarding result and finishes the hosting activity.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import no.fennerel.ocmc.onboarding.R

internal class PortingPendingScreen : InputScreen(R.layout.fragment_porting_pending_screen) {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_porting_pending_screen, container, false)
    }

    /**
     * Parses the arguments again on each call; null only without arguments, while arguments
     * lacking info make fromBundle throw.
     */
    fun getInfo(): InfoScreenInfo? =
        arguments?.let { PortingPendingScreenArgs.fromBundle(it).info }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setUpWithInfo()
        // Runs after setUpWithInfo so the date-based subtitle overrides the one taken from info.
        viewModel.getPortingPendingDateFormatted()?.let {
            requireView().findViewById<TextView>(R.id.subTitle).text =
                getString(R.string.porting_summary_subtitle, it)
        }

        hideKeyboard()
    }

    private fun setUpWithInfo(){
        requireView().findViewById<TextView>(R.id.mainTitle).text = getInfo()?.title
        requireView().findViewById<TextView>(R.id.subTitle).text = getInfo()?.subtitle

        requireView().findViewById<Button>(R.id.proceedButton).text = getInfo()?.buttonTitle


        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            setIntentResultForOnboarding(OnboardingResult(null, null, false))
            activity?.finish()
        }
    }

}
