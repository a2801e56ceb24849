/*
 * Runs the onboarding sign-in step, which takes either a password or a one-time code depending on
 * the isPassword navigation argument. onViewCreated uses that flag to set the title, subtitle,
 * helper link text, keyboard type and length limit. It also routes the proceed button, the
 * keyboard action and live input checks through inputIsOk. proceed, forgotPassword and
 * requestOneTimeCode each start the LoadingView, launch a coroutine on the view lifecycle scope
 * that calls viewModel, and then complete the loader. Depending on the outcome they show a dialog,
 * navigate, finish the activity, or show an error that handleError has mapped either inline or on
 * the loader.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmcpayment.R as PaymentR

import timber.log.Timber

class SignInWithPasswordScreen : InputScreen(R.layout.fragment_sign_in_with_password_screen) {

    /**
     * With no arguments bundle this returns false, so the screen falls back to one-time-code mode.
     * Each call parses the bundle again rather than caching the flag.
     */
    fun isPassword(): Boolean {
        val myArgs = arguments ?: return false

        return SignInWithPasswordScreenArgs.fromBundle(myArgs).isPassword
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isPassword()) {
            requireView().findViewById<TextView>(R.id.mainTitle).text = getString(R.string.password_title)
            // Password mode masks the text and caps it at 50 characters. One-time-code mode shows
            // a numeric keypad capped at numberOfCharactersInOtp, so the field cannot hold more
            // characters than a code has.
            requireView().findViewById<TextInputEditText>(R.id.passwordInput).inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            requireView().findViewById<TextInputEditText>(R.id.passwordInput).filters = arrayOf(InputFilter.LengthFilter(50))
        } else {
            requireView().findViewById<TextView>(R.id.mainTitle).text = getString(R.string.onetimepassword_title)
            requireView().findViewById<TextInputEditText>(R.id.passwordInput).inputType = InputType.TYPE_CLASS_NUMBER
            requireView().findViewById<TextInputEditText>(R.id.passwordInput).filters = arrayOf(InputFilter.LengthFilter(numberOfCharactersInOtp))
        }

        if (isPassword()) {
            requireView().findViewById<TextView>(R.id.requestNewSMSCode).text = getString(R.string.forgot_password_lower)
            requireView().findViewById<TextView>(R.id.subTitle).text = getString(R.string.password_subtitle)
        } else {
            requireView().findViewById<TextView>(R.id.requestNewSMSCode).text = getString(R.string.resend_one_time_txt_lower)
            requireView().findViewById<TextView>(R.id.subTitle).text = getString(R.string.onetimepassword_subtitle)
        }


        // One link view serves both modes. Its label is set above, and its action is chosen at
        // click time by reading the argument again.
        requireView().findViewById<View>(R.id.requestNewSMSCodeOverlay).setOnClickListener {
            if (isPassword()) {
                forgotPassword()
            } else {
                requestOneTimeCode()
            }
        }

        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            proceed(view)
        }

        // Only IME_ACTION_NEXT with valid input proceeds and returns true to consume the event.
        // Any other action, and any invalid input, sets the validation error on the layout and
        // returns false, leaving the event to default editor handling.
        requireView().findViewById<TextInputEditText>(R.id.passwordInput).setOnEditorActionListener(
                { v: TextView, actionId: Int, _: KeyEvent? ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_NEXT -> {
                            if (inputIsOk(v.text.toString())) {
                                proceed(view)
                                return@setOnEditorActionListener true
                            }
                        }
                    }
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.validation_password)
                    return@setOnEditorActionListener false
                })

        // Hands the field, button and layout to the InputScreen helper, with inputIsOk as the
        // validation predicate.
        checkInputAddListener(requireView().findViewById<TextInputEditText>(R.id.passwordInput),
                requireView().findViewById<Button>(R.id.proceedButton),
                requireView().findViewById<TextInputLayout>(R.id.mainInputLayout)) { input -> inputIsOk(input) }

    }

    private fun showCodeSentDialog() {
        // activity!! throws if the fragment is no longer attached, so this dialog may only be
        // shown while it is. The button simply dismisses the dialog.
        AlertDialog.Builder(this.activity!!, PaymentR.style.AlertDialog).create().apply {
            setTitle(PaymentR.string.order_success)
            setMessage(this@SignInWithPasswordScreen.getString(R.string.one_time_txt_lower))
            setButton(AlertDialog.BUTTON_NEUTRAL, getString(PaymentR.string.ok_txt)) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    private fun showForgotSentDialog() {
        // Same construction as the code-sent dialog, with the forgot-password title and message.
        AlertDialog.Builder(this.activity!!, PaymentR.style.AlertDialog).create().apply {
            setTitle(R.string.alert_forgot_password_title)
            setMessage(this@SignInWithPasswordScreen.getString(R.string.alert_forgot_password_message))
            setButton(AlertDialog.BUTTON_NEUTRAL, getString(PaymentR.string.ok_txt)) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    private fun forgotPassword() {
        // The retry callback given to startLoading calls forgotPassword again, so a retry restarts
        // the loader and the request. Every branch below completes the loader in some form.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(ErrorViewStyle.BLUE, { forgotPassword() })
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val success = viewModel.forgotPassword()
                if (success) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    showForgotSentDialog()
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.error_unspecified_error_message)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                val signInError = handleError(error)
                // Input errors close the loader and show the message under the field. All other
                // errors are left for the loader to show in its error state.
                if (signInError.isInputError) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = signInError.message
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(signInError.message, "", true)
                }
                Timber.w("Unknown auth error: %s", error)
            }
        }
    }

    private fun requestOneTimeCode() {
        // Mirrors forgotPassword step for step, calling requestOneTimeCode and showing the
        // code-sent dialog on success.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(ErrorViewStyle.BLUE, { requestOneTimeCode() })
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val success = viewModel.requestOneTimeCode()
                if (success) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    showCodeSentDialog()
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = getString(R.string.error_unspecified_error_message)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                val signInError = handleError(error)
                if (signInError.isInputError) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = signInError.message
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(signInError.message, "", true)
                }
                Timber.w("Unknown auth error: %s", error)
            }
        }
    }

    private fun proceed(view: View) {
        // The text is read before the keyboard is hidden and the coroutine starts, so the request
        // uses the value as it was at this moment.
        val inputText = requireView().findViewById<TextInputEditText>(R.id.passwordInput).text.toString()

        hideKeyboard()
        // Unlike the other two actions, this retry callback only closes the loader and does not
        // re-run authentication.
        requireView().findViewById<LoadingView>(R.id.loadingView).startLoading(ErrorViewStyle.BLUE, {
            requireView().findViewById<LoadingView>(R.id.loadingView).complete()
        })

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // isPassword is read again here to choose between password and one-time-code
                // authentication, each of which returns a LoggedInType.
                val loginType  = if (isPassword()) {
                    viewModel.authenticateWithPassword(inputText)
                } else {
                    viewModel.authenticateWithOtp(inputText, "")
                }
                // Prepaid and Postpaid both navigate to the same conversion destination, passing
                // true for Prepaid and false for Postpaid. Mixit returns its token and credentials
                // as the onboarding result and finishes the activity. No branch completes the
                // loader on success.
                when (loginType) {
                    is LoggedInType.Prepaid -> {
                        val navigationAction =
                                SignInWithPasswordScreenDirections.actionSignInWithPasswordScreenDestinationToConvertMycallPostpaidScreenDestination(true)
                        // The navigation controller is looked up from the view given to
                        // onViewCreated, which the listeners captured.
                        Navigation.findNavController(view).navigate(navigationAction)
                    }
                    is LoggedInType.Postpaid -> {
                        val navigationAction =
                                SignInWithPasswordScreenDirections.actionSignInWithPasswordScreenDestinationToConvertMycallPostpaidScreenDestination(false)
                        Navigation.findNavController(view).navigate(navigationAction)
                    }
                    is LoggedInType.Mixit -> {
                        setIntentResultForOnboarding(OnboardingResult(loginType.token, loginType.userCredentials, true))
                        activity?.finish()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                val signInError = handleError(error)
                // Same split as in the other actions, but the error is not logged here.
                if (signInError.isInputError) {
                    requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = signInError.message
                } else {
                    requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(signInError.message, "", true)
                }
            }
        }
    }

    /**
     * A null input or missing arguments yields false. Otherwise validation goes to the view model
     * by mode: in one-time-code mode "1234" is judged by isValidOtp, and in password mode the same
     * text goes to isValidPassword.
     */
    fun inputIsOk(input: String?): Boolean {
        val myArgs = arguments ?: return false
        return if (SignInWithPasswordScreenArgs.fromBundle(myArgs).isPassword) {
            input?.let { viewModel.isValidPassword(it) } ?: false
        } else {
            input?.let { viewModel.isValidOtp(it) } ?: false
        }
    }

    /**
     * Adds a watcher that re-validates after every edit. Valid text enables the given view and
     * clears the layout error. Invalid text only disables the view and leaves any error already
     * shown. Each call adds another watcher.
     */
    private fun checkValidPasswordFormat(pwdInput: TextView?, viewToEnableIfOkInput: View?) {

        pwdInput?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                val inputText = editable.toString()
                if (inputIsOk(inputText)) {
                    viewToEnableIfOkInput?.isEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = null
                } else {
                    viewToEnableIfOkInput?.isEnabled = false
                }
            }

            // Left empty because only the state after each change matters.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


}
