/*
 * Lets the user pick a language from a spinner filled from a string-array resource. On the proceed
 * button it stores the choice on the shared view model's user and navigates to nextTargetResId.
 * The spinner is filled in onViewCreated, and its current selection is read only when the button
 * is clicked.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.navigation.Navigation

import no.fennerel.ocmc.onboarding.R

class LanguageScreen : InputScreen(R.layout.fragment_language_screen) {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = super.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // context is null once the fragment is detached; the spinner then gets no adapter, while
        // the button listener below is still attached.
        context?.let {
            ArrayAdapter.createFromResource(
                it,
                R.array.supported_languages,
                R.layout.spinner_item
            ).apply {
                setDropDownViewResource(R.layout.spinner_dropdown_item)
            }.also { adapter ->
                // Apply the adapter to the spinner
                requireView().findViewById<Spinner>(R.id.languageSelector)?.adapter = adapter
            }
        }
        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener { proceed(view) }
    }

    private fun proceed(view: View) {
        // selectedItem is the displayed array entry; its string form is turned into a language by
        // the view model's createLanguage.
        viewModel.user.language = viewModel.createLanguage(requireView().findViewById<Spinner>(
            R.id.languageSelector).selectedItem.toString())
        Navigation.findNavController(view).navigate(nextTargetResId)
    }

    private fun inputIsOk(input: String?): Boolean {
        return if (input == null) false else {
            val stringInput = PhoneNumberUtils.stripSeparators(input)
            viewModel.isValidPhoneNumber(stringInput)
        }
    }
}
