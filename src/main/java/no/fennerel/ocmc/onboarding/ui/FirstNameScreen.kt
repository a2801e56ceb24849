/*
 * Collects the user's first name. onViewCreated refills the field from the view model's user when
 * a name is stored, then ties the button, the keyboard Next action and live validation to
 * inputIsOk; proceed saves the name and moves to the last-name screen whatever the phone number
 * type.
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

class FirstNameScreen : InputScreen(R.layout.fragment_first_name_screen) {
    fun inputIsOk(input: String?) = if(input == null) false else viewModel.isValidFirstName(input)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val firstName = viewModel.user.firstName
        firstName?.let {
            this.view!!.findViewById<TextInputEditText>(R.id.firstNameInput).setText(it)
        }
        this.view!!.findViewById<Button>(R.id.proceedButton).setOnClickListener {
            proceed(view)
        }
        // Only a valid name on keyboard Next proceeds; any other case shows the first-name error
        // and returns false, leaving the event unconsumed.
        this.view!!.findViewById<TextInputEditText>(R.id.firstNameInput).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(v.text.toString())) {
                proceed(view)
                true
            } else {
                this.view!!.findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_firstname)
                false
            }
        }
        checkInputAddListener(
            this.view!!.findViewById<TextInputEditText>(R.id.firstNameInput),
            this.view!!.findViewById<Button>(R.id.proceedButton),
            this.view!!.findViewById<TextInputLayout>(R.id.mainInputLayout),
            ::inputIsOk
        )
    }

    private fun proceed(view: View) {
        // Saved as the raw field text, unlike the e-mail screen, which passes its text through the
        // view model first.
        viewModel.user.firstName = this.view!!.findViewById<TextInputEditText>(R.id.firstNameInput).text.toString()
        Navigation.findNavController(view).navigate(R.id.action_first_name_screen_to_last_name_screen)
    }
}
