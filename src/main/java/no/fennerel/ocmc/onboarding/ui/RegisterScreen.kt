/*
 * A phone-number entry fragment that checks the input as it is typed. On proceed it asks the view
 * model to record the number and its type, then navigates onward. Validation strips separators and
 * defers to viewModel.isValidPhoneNumber. The text watcher attached at view creation enables the
 * proceed button only while that check passes. The lookup runs in the view lifecycle scope, so it
 * is cancelled together with the view. A pending porting result adds an info bundle to the
 * navigation, and any other failure is shown as a field error.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.common.Delayer
import timber.log.Timber

internal class RegisterScreen : InputScreen(R.layout.fragment_register_screen) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // show the user's known phone number if any
        viewModel.user.phoneNumber?.value?.let {
            requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).setText(it)
        }


        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener { proceed() }

        // Tapping the overlay goes to the new phone number destination without validating anything
        // in the field.
        requireView().findViewById<View>(R.id.requestNewPhoneNumberOverlay)
            .setOnClickListener { Navigation.findNavController(view).navigate(R.id.new_phone_number_screen_destination) }

        requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput)
            .setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(v.text.toString())) {
                    proceed()
                    true
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_phonenumber_8_digits)
                    false
                }
            }

        requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).requestFocus()
        showKeyboard()

        // scroll down when keyboard is open; the screen may be gone by then (as when MainActivity
        // replaces the start destination)
        Delayer.delay(0.5) {
            // The view is looked up again instead of captured, so a destroyed view gives null and
            // the scroll is skipped. Posting queues the scroll behind work the view already has
            // scheduled.
            this.view?.findViewById<ScrollView>(R.id.scrollView)
                ?.post { this.view?.findViewById<ScrollView>(R.id.scrollView)?.fullScroll(View.FOCUS_DOWN) }
        }

        // The watcher is registered after any prefilled setText above, so the prefilled number
        // does not trigger it until the user edits it.
        checkAndFormatPhoneNumber(requireView().findViewById(R.id.phoneNumberInput), requireView().findViewById(R.id.proceedButton))

    }

    private fun proceed() {
        // The lambda given to startLoading reruns getNumberType as a retry, while the direct call
        // below makes the first attempt.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(ErrorViewStyle.BLUE, { getNumberType() })

        getNumberType()
    }

    private fun getNumberType() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The button stays disabled for the whole request. After a failure only the text
                // watcher turns it back on, once the input changes to a valid number.
                requireView().findViewById<Button>(R.id.proceedButton)?.isEnabled = false
                // Separators are stripped first, so the digits passed to createPhoneNumber are the
                // same ones inputIsOk validated.
                viewModel.setPhoneNumberAndType(
                    viewModel.createPhoneNumber(
                        PhoneNumberUtils.stripSeparators(
                            requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).text.toString()
                        )
                    )
                )


                if (viewModel.phoneNumberType is PhoneNumberType.PortingPending) {
                    // A pending port needs its end date. A null date throws here and lands in the
                    // generic catch below as a shown error.
                    val portingEndDate =
                        viewModel.getPortingPendingDateFormatted() ?: throw IllegalStateException("Porting end date is missing")
                    // The subtitle is the pending text, then a space, then the formatted end date.
                    val infoScreenInfo = InfoScreenInfo(
                        title = getString(R.string.porting_pending_title),
                        subtitle = getString(R.string.porting_pending_subtitle) + " " + portingEndDate,
                        buttonTitle = getString(R.string.learn_more_about_mixit)
                    )

                    Navigation.findNavController(mainView)
                        .navigate(nextTargetResId, bundleOf("info" to infoScreenInfo))
                } else {
                    Navigation.findNavController(mainView)
                        .navigate(nextTargetResId)
                }

            } catch (e: CancellationException) {
                // Rethrown so that cancelling the lifecycle scope still stops the coroutine
                // instead of being shown as an input error.
                throw e
            } catch (e: Throwable) {
                // Any other failure becomes the field error, the loading view is completed and the
                // error is logged.
                requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error =
                    prettyErrorTitle(e)
                requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                Timber.w("Orderflow error: %s", e)
            }
        }

    }

    /**
     * Null input gives false. Otherwise separators are removed, so "123 45 678" is checked as
     * "12345678".
     */
    private fun inputIsOk(input: String?) = input?.let {
        val phoneNr = PhoneNumberUtils.stripSeparators(it)
        viewModel.isValidPhoneNumber(phoneNr)
    } ?: false

    private fun checkAndFormatPhoneNumber(
        phoneInput: TextView?,
        proceedButton: Button?
    ) {
        phoneInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                when {
                    // Valid text enables the button and clears any error left by a failed attempt.
                    // Invalid text only disables the button and leaves the current error showing.
                    inputIsOk(s?.toString()) -> {
                        proceedButton?.isEnabled = true
                        requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = null
                    }
                    else -> {
                        proceedButton?.isEnabled = false
                    }
                }
            }
        })
    }
}
