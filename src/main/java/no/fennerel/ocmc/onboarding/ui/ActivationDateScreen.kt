/*
 * Lets the user pick a porting date from a number picker filled with the view model's formatted
 * date strings, then saves the pick and navigates on. onViewCreated wires the proceed button, sets
 * the picker's range before its values, preselects any saved date and hides the keyboard. proceed
 * maps the picker index back through a second call to getPortingDatesFormatted, so both calls must
 * return the same list in the same order.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.navigation.Navigation
import no.fennerel.ocmc.onboarding.R

class ActivationDateScreen :
    InputScreen (R.layout.fragment_activation_date_screen){

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            proceed(view)
        }
        initPicker()
        updatePickerValues(viewModel.getPortingDatesFormatted())
        hideKeyboard(this)
    }

    private fun initPicker(){
        // A minimum of 0 makes the picker value a direct index into the date list.
        this.requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).minValue = 0
        // Stops the wheel from jumping from the last date back to the first.
        this.requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).wrapSelectorWheel = false
    }

    private fun updatePickerValues(possibleActivationDates: List<String>){
        // Three dates give a maximum of 2, so indices 0 to 2 each match one displayed string.
        requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).maxValue = possibleActivationDates.size - 1
        requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).displayedValues = possibleActivationDates.toTypedArray()
        val date = viewModel.user.portingDate?.value
        // With no saved date the picker keeps its current value; a saved date missing from the
        // list falls back to index 0, the first date.
        if(date != null){
            var index = possibleActivationDates.indexOf(date)
            if( index == -1){
                index = 0
            }
            this.requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).value = index
        }
    }

    private fun proceed(view: View) {
        val dates = viewModel.getPortingDatesFormatted()
        // getOrNull gives null for an index past the list, and createPortingDate then receives an
        // empty string.
        val date = dates.getOrNull(requireView().findViewById<NumberPicker>(R.id.activationNumberPicker).value)
        viewModel.user.portingDate = viewModel.createPortingDate(date ?: "")
        Navigation.findNavController(view).navigate(getNextTargetResId())
    }
    private fun inputIsOk(input: String?): Boolean {
        return input != null && viewModel.isValidPhoneNumber(PhoneNumberUtils.stripSeparators(input))
    }
}
