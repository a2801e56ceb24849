/*
 * Collects the user's last name. The field is prefilled from the shared view model and checked
 * with isValidLastName. On proceeding the name is written back to the view model before navigating
 * to the email screen. Both the proceed button and the keyboard's Next action lead to proceed.
 * checkInputAddListener receives the input, button and layout together with the validation
 * function.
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

class LastNameScreen: InputScreen(R.layout.fragment_last_name_screen) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Prefilling from the view model shows any name already stored on the user when this
        // screen is displayed again.
        viewModel.user.lastName?.let { lastName ->
            requireView().findViewById<TextInputEditText>(R.id.lastNameInput).setText(lastName)
        }
        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener { proceed(view) }
        requireView().findViewById<TextInputEditText>(R.id.lastNameInput)
            .setOnEditorActionListener { editText, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(editText.text.toString())) {
                    proceed(view)
                    true
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error =
                        getString(R.string.validation_lastname)
                    false
                }
            }
        val inputView = requireView().findViewById<TextInputEditText>(R.id.lastNameInput)
        val proceedButton = requireView().findViewById<Button>(R.id.proceedButton)
        val inputLayout = requireView().findViewById<TextInputLayout>(R.id.mainInputLayout)
        checkInputAddListener(inputView, proceedButton, inputLayout, ::inputIsOk)
    }

    private fun proceed(view: View) {
        viewModel.user.lastName = requireView().findViewById<TextInputEditText>(R.id.lastNameInput).text.toString()
        Navigation.findNavController(view).navigate(R.id.action_last_name_screen_to_email_screen)
    }

    /**
     * A null input is invalid: the safe call yields null, and null == true is false.
     */
    private fun inputIsOk(input: String?) =
        input?.let { viewModel.isValidLastName(input) } == true
}
