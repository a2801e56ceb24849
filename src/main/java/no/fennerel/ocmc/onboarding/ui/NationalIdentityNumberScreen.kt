/*
 * Collects a national identity number during onboarding, using the inherited viewModel for
 * validation and storage. Any value already stored on the user is put back into the field. The
 * proceed button and a valid keyboard "next" action both run proceed, which stores the number and
 * navigates to nextTargetResId. The overlay opens the help navigation, and checkInputAddListener
 * adds live checking of the field through inputIsOk.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import no.fennerel.ocmc.onboarding.R

class NationalIdentityNumberScreen :
    InputScreen(R.layout.fragment_national_identity_number_screen) {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        // If the user already has a number, its value is put back into the field so a return to
        // this screen shows it again.
        viewModel.user.nationalIdNumber?.value?.let {
            requireView().findViewById<TextInputEditText>(R.id.nationalIdNumberInput).setText(it)
        }

        requireView().findViewById<Button>(R.id.proceedButton)
            .setOnClickListener { proceed(view) }

        requireView().findViewById<View>(R.id.doNotHaveNationalIdNumberOverlay)
            .setOnClickListener {
                Navigation.findNavController(it).navigate(
                    NationalIdentityNumberScreenDirections.actionNationalIdentityNumberScreenDestinationToHelpNavigation()
                )

            }



        // This runs proceed only for IME_ACTION_NEXT with valid text. Any other action, or invalid
        // text, shows the error on the layout and returns false, so the keyboard's default
        // handling still applies.
        requireView().findViewById<TextInputEditText>(R.id.nationalIdNumberInput)
            .setOnEditorActionListener { textView, actionId, _ ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(textView.text.toString())) {
                    proceed(view)
                    true
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error =
                        getString(R.string.validation_ssn_invalid)

                    false
                }
            }

        // The field, button and layout are passed together with the inputIsOk reference, so every
        // check goes through the view model's rule.
        checkInputAddListener(
            requireView().findViewById(R.id.nationalIdNumberInput),
            requireView().findViewById(R.id.proceedButton),
            requireView().findViewById(R.id.mainInputLayout),
            ::inputIsOk
        )


    }

    /**
     * The number is stored on the shared user before navigating, so later screens can read it and
     * it can be shown again here.
     */
    private fun proceed(view: View) {
        viewModel.user.nationalIdNumber = viewModel.createNationalIdentityNumber(
            requireView().findViewById<TextInputEditText>(
                R.id.nationalIdNumberInput
            ).text.toString()
        )
        Navigation.findNavController(view).navigate(nextTargetResId)
    }

    fun inputIsOk(input: String?): Boolean {
        // A null text always counts as invalid. Otherwise the view model decides.
        if (input == null) {
            return false
        }
        return viewModel.isValidNationalIdNumber(
            input
        )
    }

}
