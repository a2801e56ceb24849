/*
 * Collects a promo code during onboarding, in a required or optional mode read from the navigation
 * arguments. The field is prefilled from viewModel.user.promoCode, and inputIsOk gates input:
 * required mode defers to viewModel.isValidPromoCode, optional mode accepts anything. proceed
 * stores the code, then navigates to nextTargetResId or redeems directly. Success finishes the
 * activity with the promo result; failure re-enables the screen and reports the error.
 */
package no.fennerel.ocmc.onboarding.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import no.mellalin.mclib.main.support.Resource
import no.fennerel.ocmc.common.hideKeyboard
import no.fennerel.ocmc.common.showKeyboard
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.orderflow.PromoError

internal class PromoScreen : InputScreen(R.layout.fragment_promo_screen) {

    /**
     * Read from the arguments on every access; false when there are no arguments or the flag is
     * absent.
     */
    val isRequired: Boolean
        get() = arguments?.let { PromoScreenArgs.fromBundle(it).isRequired } ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.user.promoCode?.let {
            requireView().findViewById<TextInputEditText>(R.id.inputEditText).setText(it)
        }

        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener { proceed(view) }

        requireView().findViewById<TextInputEditText>(R.id.inputEditText)
            .setOnEditorActionListener { textView, actionId, _ ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT && inputIsOk(textView.text.toString())) {
                    proceed(view)
                    true
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error =
                        getString(R.string.error_promo_invalid)
                    false
                }
            }

        // Hooks the field into the shared input check with this screen's inputIsOk; the checkInput
        // override below also updates the button label when called.
        checkInputAddListener(
            textView = requireView().findViewById<TextInputEditText>(R.id.inputEditText),
            viewToEnableIfOkInput = requireView().findViewById<Button>(R.id.proceedButton),
            inputLayout = requireView().findViewById<TextInputLayout>(R.id.mainInputLayout),
            inputIsOk = this::inputIsOk
        )

        if (isRequired) {
            requireView().findViewById<TextInputEditText>(R.id.inputEditText).showKeyboard()
        } else {
            requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.next_button_text)
            if (requireView().findViewById<TextInputEditText>(R.id.inputEditText).text.isNullOrBlank())
                requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.promo_skip_button)
        }

        requireView().findViewById<TextView>(R.id.subTitle).text = context?.getString(
            if (isRequired) R.string.promo_screen_subtitle
            else R.string.promo_screen_subtitle_alt
        )

    }

    /**
     * Runs the base check first, then in optional mode only relabels the proceed button.
     */
    override fun checkInput(
        input: String?,
        viewToEnableIfOkInput: View?,
        inputLayout: TextInputLayout,
        inputIsOk: (String?) -> Boolean
    ) {
        super.checkInput(input, viewToEnableIfOkInput, inputLayout, inputIsOk)

        if (!isRequired) {
            if (input.isNullOrBlank()) requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.promo_skip_button) // Upon blank input the button title should say "Skip"
            else requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.next_button_text) // When input is given it should say "Next"

        }
    }

    private fun proceed(view: View) {

        val input = requireView().findViewById<TextInputEditText>(R.id.inputEditText).text.toString()
        // Whitespace-only input is stored as null; other input is stored untrimmed, so " X1 "
        // keeps its spaces.
        viewModel.user.promoCode = if (input.trimIndent().isBlank()) null else input

        requireView().findViewById<TextInputEditText>(R.id.inputEditText).hideKeyboard()

        if (isRequired) {
            redeemPromoCodeDirectly()
        } else {
            // If navigation throws for any reason, the code is redeemed here instead, so the
            // optional step still completes.
            try {
                Navigation.findNavController(view).navigate(nextTargetResId)
            } catch (e: Throwable) {
                redeemPromoCodeDirectly()
            }
        }
    }

    private fun redeemPromoCodeDirectly() {
        // Disabling the button keeps a second redemption from starting while this one runs;
        // showError enables it again.
        requireView().findViewById<Button>(R.id.proceedButton).isEnabled = false
        startUIProgressTask()

        // The coroutine is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // before the result arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = viewModel.redeemPromoCode()) {
                is Resource.Success -> {
                    setIntentResultForPromo(
                        result = result.data
                    )
                    activity?.finish()
                }
                is Resource.Failure -> {
                    showError(error = result.error)
                }
            }
        }
    }

    private fun showError(error: Throwable) {
        // Re-enables the button and stops the progress task first, so every error path leaves the
        // screen ready for another try.
        requireView().findViewById<Button>(R.id.proceedButton).isEnabled = true
        stopUIProgressTask()

        fun resetAndFocus() {
            requireView().findViewById<TextInputEditText>(R.id.inputEditText).showKeyboard()
        }

        when(error) {
            is PromoError.InvalidCode -> {
                // Looks up the offer name under "offer-<offerId>", e.g. offerId 7 gives "offer-7";
                // a missing map or entry gives an empty name.
                val offerName = viewModel.offerErrors?.get("offer-${error.offerId}") ?: ""
                when {
                    // An equivalent-promo error with a known active code uses the extended message
                    // naming both that code and the offer.
                    error.descriptionId == R.string.error_promo_equivalent && error.activePromoCode != null -> {
                        context?.let {
                            presentErrorAlert(
                                it.getString(R.string.error_promo_equivalent_extended, error.activePromoCode, offerName),
                                it,
                                then = { resetAndFocus() }
                            )
                        }
                    }
                    else -> {
                        context?.let {
                            presentErrorAlert(
                                it.getString(error.descriptionId, offerName),
                                it,
                                then = { resetAndFocus() }
                            )
                        }
                    }
                }
            }
            else -> {
                // Other errors go through handleError; input errors appear inline on the field,
                // the rest in an alert.
                val uiError = handleError(error)
                when {
                    uiError.isInputError -> {
                        requireView().findViewById<TextInputLayout>(R.id.mainInputLayout).error = uiError.message
                        resetAndFocus()
                    }
                    else -> presentErrorAlert(uiError.message, context, then = { resetAndFocus() })
                }
            }
        }
    }

    private fun presentErrorAlert(
        message: String,
        context: Context?,
        then: (() -> Unit)? = null) {
        if (context == null) return

        val alert = AlertDialog.Builder(context).apply {
            // Not cancelable, so back presses and outside taps leave it open; its button, which
            // runs then, closes it.
            setCancelable(false)
        }
        alert.setTitle(R.string.error_promo_title).setMessage(message).setPositiveButton(R.string.ok_close_title) { _, _ ->
            then?.invoke()
        }.show()
    }

    fun inputIsOk(input: String?): Boolean {
        return if (isRequired) {
            if (input == null) false
            else viewModel.isValidPromoCode(input)
        } else {
            true
        }
    }
}
