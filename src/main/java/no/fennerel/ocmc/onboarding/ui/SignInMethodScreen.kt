/*
 * Collects a phone number and lets the user sign in either by one-time code or by password. A
 * number already held in the view model's user is prefilled, and both buttons are enabled only
 * while the input, with separators stripped, passes the view model's phone check. Both buttons,
 * and the keyboard's next action, call proceed() first, which disables the buttons and stores the
 * number in the view model. The one-time-code path then requests a code in a coroutine and
 * navigates with isPassword = false on success, while the password path navigates at once with
 * isPassword = true. The terms line highlights two substrings and opens TermsActivity when tapped.
 */
package no.fennerel.ocmc.onboarding.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.mycall.terms.TermsActivity
import no.fennerel.ocmc.onboarding.R

import timber.log.Timber

class SignInMethodScreen : InputScreen(R.layout.fragment_sign_in_method_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The number is set here, before checkAndFormatPhoneNumber adds its watcher, so this
        // setText does not trigger the watcher; the first check in checkAndFormatPhoneNumber sets
        // the button state for it.
        val prefilledPhoneNumber = viewModel.user.phoneNumber?.value
        if (prefilledPhoneNumber != null) {
            requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).setText(prefilledPhoneNumber)
        }

        configureTermsText()

        // proceed() runs first so the view model already holds the typed number when the code is
        // requested.
        requireView().findViewById<Button>(R.id.signInWithOtpButton).setOnClickListener {
            proceed()
            requestOneTimeCode()
        }

        requireView().findViewById<Button>(R.id.signInWithPasswordButton).setOnClickListener {
            proceed()
            // isPassword = true puts the next screen in password mode; the one-time-code path
            // reaches the same destination with false, and only after a code was sent.
            Navigation.findNavController(view).navigate(
                SignInMethodScreenDirections.actionSignInMethodScreenDestinationToSignInWithPasswordScreenDestination(isPassword = true))
        }

        // Returning true consumes the keyboard action. Any other action id, or an invalid number,
        // shows the 8-digit validation error and returns false.
        requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(textView.text.toString())) {
                proceed()
                requestOneTimeCode()
                true
            } else {
                requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_phonenumber_8_digits)
                false
            }
        }

        checkAndFormatPhoneNumber()

        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private fun requestOneTimeCode() {
        // The retry callback given to LoadingView is this same method, so a retry starts the whole
        // request again.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(ErrorViewStyle.BLUE, { requestOneTimeCode() })
        // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val success = viewModel.requestOneTimeCode()
                // A false result means no exception but no code either: the loading view is
                // closed, a generic error is shown under the field, and the buttons that proceed()
                // disabled are enabled again.
                if (success) {
                    Navigation.findNavController(requireView()).navigate(SignInMethodScreenDirections.actionSignInMethodScreenDestinationToSignInWithPasswordScreenDestination(isPassword = false))
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.error_unspecified_error_message)
                    requireView().findViewById<Button>(R.id.signInWithOtpButton).isEnabled = true
                    requireView().findViewById<Button>(R.id.signInWithPasswordButton).isEnabled = true
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the catch below does not treat view teardown as
                // a sign-in error.
                throw e
            } catch (e: Throwable) {
                // handleError turns the throwable into a message. Input errors are shown under the
                // phone field, and all other errors go to the loading view's error state.
                val uiError = handleError(e)
                if (uiError.isInputError) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = uiError.message
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(uiError.message, "", true)
                }
                Timber.w("Unknown auth error: %s", e)
            }
        }
    }

    /**
     * Disables both sign-in buttons and stores the raw field text, separators included, in the
     * view model.
     */
    private fun proceed() {
        requireView().findViewById<Button>(R.id.signInWithOtpButton).isEnabled = false
        requireView().findViewById<Button>(R.id.signInWithPasswordButton).isEnabled = false
        viewModel.updatePhoneNumber(requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).text.toString())
    }

    /**
     * Null input is invalid. Otherwise separators are removed before the view model checks the
     * number, so "912 34 567" is checked as "91234567".
     */
    private fun inputIsOk(input: String?): Boolean {
        return if (input == null) {
            false
        } else {
            val stripped = PhoneNumberUtils.stripSeparators(input)
            viewModel.isValidPhoneNumber(stripped)
        }
    }

    /**
     * Sets the button state once for the current text, then keeps it in step with every edit
     * through the watcher.
     */
    private fun checkAndFormatPhoneNumber() {
        val isValid = inputIsOk(requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput).text.toString())
        requireView().findViewById<Button>(R.id.signInWithOtpButton).isEnabled = isValid
        requireView().findViewById<Button>(R.id.signInWithPasswordButton).isEnabled = isValid

        requireView().findViewById<TextInputEditText>(R.id.phoneNumberInput)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Valid input enables both buttons and clears the error. Invalid input only disables
            // them and leaves any error text shown.
            override fun afterTextChanged(s: Editable?) {
                if (inputIsOk(s?.toString())) {
                    requireView().findViewById<Button>(R.id.signInWithOtpButton).isEnabled = true
                    requireView().findViewById<Button>(R.id.signInWithPasswordButton).isEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = null
                } else {
                    requireView().findViewById<Button>(R.id.signInWithOtpButton).isEnabled = false
                    requireView().findViewById<Button>(R.id.signInWithPasswordButton).isEnabled = false
                }
            }
        })
    }

    private fun configureTermsText() {
        val termsTxt = getString(R.string.terms_txt)
        val conditionsTxt = getString(R.string.conditions_txt)
        val sourceString = getString(R.string.terms_conditions_txt)
        val text = SpannableString(sourceString)
        // The highlight color comes from the mycall module's resources, not the onboarding ones.
        val highlightColor = ContextCompat.getColor(requireActivity(), no.fennerel.ocmc.mycall.R.color.terms_highlight)
        // indexOf returns -1 when the localized substring is not part of the full sentence, and
        // then no span is added. The span end is exclusive, so a match at 10 with length 5 colors
        // characters 10 to 14.
        val termsTextIndex = sourceString.indexOf(termsTxt)
        if (termsTextIndex > -1) {
            text.setSpan(ForegroundColorSpan(highlightColor), termsTextIndex, (termsTextIndex + termsTxt.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val conditionsTextIndex = sourceString.indexOf(conditionsTxt)
        if (conditionsTextIndex > -1) {
            text.setSpan(ForegroundColorSpan(highlightColor), conditionsTextIndex, (conditionsTextIndex + conditionsTxt.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.termsConditionsTextView).setText(text, TextView.BufferType.SPANNABLE)
        // The whole text view is clickable, not just the highlighted parts.
        requireView().findViewById<TextView>(R.id.termsConditionsTextView).setOnClickListener {
            startActivity(Intent(activity as Context, TermsActivity::class.java))
        }
    }
}
