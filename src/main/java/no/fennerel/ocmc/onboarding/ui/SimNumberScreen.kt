/*
 * Restores any SIM number stored earlier, then lets the user continue by the button or by the
 * keyboard's next action. Both paths copy the field into the shared user and navigate to the next
 * destination. checkInputAddListener links the field, the button and the error layout to
 * inputIsOk.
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

/**
 * SIM card (ICC) number of a start package.
 */
class SimNumberScreen : InputScreen(R.layout.fragment_sim_number_screen) {
    /**
     * Null never passes. Other text is judged by the view model's SIM number check.
     */
    fun inputIsOk(input: String?) = if (input == null) false else viewModel.isValidSimNumber(input)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fills the field again when the user comes back to this screen.
        viewModel.user.simCardNumber?.let {
            requireView().findViewById<TextInputEditText>(R.id.simNumberInput).setText(it)
        }
        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            proceed(view)
        }
        // Only IME_ACTION_NEXT on valid text proceeds. Any other action, and next on invalid text,
        // shows the SIM number error and returns false so the keyboard handles the action itself.
        requireView().findViewById<TextInputEditText>(R.id.simNumberInput).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(v.text.toString())) {
                proceed(view)
                true
            } else {
                requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_sim_number)
                false
            }
        }
        checkInputAddListener(
            requireView().findViewById<TextInputEditText>(R.id.simNumberInput),
            requireView().findViewById<Button>(R.id.proceedButton),
            requireView().findViewById<TextInputLayout>(R.id.mainInputLayout),
            ::inputIsOk
        )
    }

    private fun proceed(view: View) {
        // Stores the raw text exactly as typed, with no trimming.
        viewModel.user.simCardNumber = requireView().findViewById<TextInputEditText>(R.id.simNumberInput).text.toString()
        Navigation.findNavController(view).navigate(getNextTargetResId())
    }
}
