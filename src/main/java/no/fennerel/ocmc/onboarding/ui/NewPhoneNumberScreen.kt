/*
 * Lets the user pick a new phone number from a list fetched through the view model. onViewCreated
 * starts the LoadingView, starts the fetch, wires the proceed button and sets up the NumberPicker.
 * The first successful result is cached in tempNewNumbers, and later calls of getNewNumbers reuse
 * it. The picker's value is an index into that list, and proceed reads the chosen entry, strips
 * separators and stores it on the view model.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.onboarding.R
import timber.log.Timber

class NewPhoneNumberScreen : InputScreen(R.layout.fragment_new_phone_number_screen) {
    /**
     * This cache lives on the fragment rather than on its view, so a recreated view fills the
     * picker without fetching again. It stays null until a fetch succeeds.
     */
    var tempNewNumbers: List<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The loading view is given getNewNumbers as its callback. The fetch itself also starts
        // directly on the next line.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(
            ErrorViewStyle.BLUE,
            ::getNewNumbers
        )
        getNewNumbers()

        requireView().findViewById<Button>(R.id.proceedButton)
            .setOnClickListener { proceed(view) }

        initPicker()
        hideKeyboard(this)
    }

    private fun initPicker() {
        // Starting at 0 makes each picker value equal to an index into the list of numbers.
        requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).wrapSelectorWheel = false
    }

    private fun updatePickerValues(list: List<String>) {
        // For a list of 5 numbers, maxValue is 4, so the picker offers indices 0 to 4, each shown
        // as its string.
        requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).maxValue = list.size - 1
        requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).displayedValues =
            list.toTypedArray()

        // This picks the middle entry by default. With 5 entries it is index 2, and with 4 entries
        // it is also index 2.
        val defaultValue = list.size / 2

        // If the user already has a phone number, the picker selects its index in the cached list.
        // When the number is missing from that list, indexOf gives -1, and takeIf falls back to
        // the default.
        viewModel.user.phoneNumber?.value?.let {
            requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).value =
                tempNewNumbers?.indexOf(it)?.takeIf { index -> index >= 0 } ?: defaultValue
        } ?: requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).apply {
            value = defaultValue
        }
    }

    private fun getNewNumbers() {
        // The launch is tied to the view lifecycle, so the work is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            if (context == null) return@launch
            // The cached path completes the loading view and fills the picker without calling the
            // view model.
            if (tempNewNumbers != null) {
                requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                updatePickerValues(tempNewNumbers!!)
                return@launch
            }
            try {
                val result = viewModel.getNewPhoneNumbers()
                tempNewNumbers = result
                requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                updatePickerValues(result)
            } catch (e: CancellationException) {
                throw e
            } catch (throwable: Throwable) {

                // Any other failure ends the loading view with a readable error title and is
                // logged as a warning.
                requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(
                    prettyErrorTitle(throwable),
                    ""
                )

                Timber.w("Orderflow error: %s", throwable)
            }
        }
    }

    private fun proceed(view: View) {
        // The picker value indexes tempNewNumbers. stripSeparators drops formatting characters, so
        // "123 45 678" becomes "12345678".
        val phoneNumber = PhoneNumberUtils.stripSeparators(
            tempNewNumbers?.get(
                requireView().findViewById<NumberPicker>(R.id.phoneNumberPicker).value
            )
        )

        viewModel.setNewPhoneNumber(viewModel.createPhoneNumber(phoneNumber))
        Navigation.findNavController(view).navigate(nextTargetResId)
    }

    private fun inputIsOk(input: String?): Boolean {
        if (input == null) {
            return false
        }
        // Separators are removed before validation, so formatted and plain input are judged the
        // same.
        val numberValue = PhoneNumberUtils.stripSeparators(input)
        return viewModel.isValidPhoneNumber(numberValue)
    }

}
