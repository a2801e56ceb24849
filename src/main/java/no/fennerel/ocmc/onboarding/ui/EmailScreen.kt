/*
 * Collects the user's e-mail address. onViewCreated refills the field from the view model's user
 * when a value is stored, then ties the button, the keyboard Next action and live validation to
 * inputIsOk; proceed stores the address and moves to the screen getNextTargetResId picks.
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

class EmailScreen : InputScreen(R.layout.fragment_email_screen) {
    fun inputIsOk(input: String?) = if (input == null) false else viewModel.isValidEmail(input)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val emailAddress = viewModel.user.emailAddress
        emailAddress?.value?.let {
            this.view!!.findViewById<TextInputEditText>(R.id.emailInput).setText(it)
        }
        this.view!!.findViewById<Button>(R.id.proceedButton).setOnClickListener {
            proceed(view)
        }
        // Keyboard Next proceeds only for a valid address; any other action or invalid text shows
        // the e-mail validation error and returns false, so the event is left unconsumed.
        this.view!!.findViewById<TextInputEditText>(R.id.emailInput).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(v.text.toString())) {
                proceed(view)
                true
            } else {
                this.view!!.findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_email)
                false
            }
        }
        checkInputAddListener(
            this.view!!.findViewById<TextInputEditText>(R.id.emailInput),
            this.view!!.findViewById<Button>(R.id.proceedButton),
            this.view!!.findViewById<TextInputLayout>(R.id.mainInputLayout),
            ::inputIsOk
        )
    }

    private fun proceed(view: View) {
        // Stored before navigating, so the user held by the view model already has the address
        // when the next screen appears.
        viewModel.user.emailAddress =
            viewModel.createEmailAddress(this.view!!.findViewById<TextInputEditText>(R.id.emailInput).text.toString())
        Navigation.findNavController(view).navigate(getNextTargetResId())
    }
}
