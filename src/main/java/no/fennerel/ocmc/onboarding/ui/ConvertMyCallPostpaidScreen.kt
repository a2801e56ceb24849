/*
 * Asks a customer to confirm a switch to Mixit, with labels and flow chosen by the isPrepaid
 * navigation argument. Prepaid users start the conversion at once, while others must first accept
 * a confirmation dialog. The conversion runs in the view's lifecycle coroutine scope through
 * viewModel.convertCustomer. A postpaid result navigates to a pending screen with summary text,
 * and a prepaid result shows a success dialog whose dismissal hands back the onboarding result and
 * closes the activity. Failures are shown in the loading view and logged.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.orderflow.ConvertCustomerError
import no.fennerel.ocmc.onboarding.orderflow.MixitStatus
import timber.log.Timber

class ConvertMyCallPostpaidScreen :
    InputScreen(R.layout.fragment_convert_mycall_postpaid_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the screen has no arguments, the default layout texts stay in place.
        arguments?.let {
            val args = ConvertMyCallPostpaidScreenArgs.fromBundle(it)
            // The prepaid and postpaid variants differ only in which string resources fill the
            // button and subtitle.
            if(args.isPrepaid) {
                requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.become_mixit_request_prepaid_button_text)
                requireView().findViewById<TextView>(R.id.subTitle).text = getString(R.string.become_mixit_request_prepaid_subtitle)
            } else {
                requireView().findViewById<Button>(R.id.proceedButton).text = getString(R.string.become_mixit_request_postpaid_button_text)
                requireView().findViewById<TextView>(R.id.subTitle).text = getString(R.string.become_mixit_request_postpaid_subtitle)
            }
        }

        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            arguments?.let {
                // isPrepaid is read from the bundle again at click time, and a click does nothing
                // when arguments are null.
                if(ConvertMyCallPostpaidScreenArgs.fromBundle(it).isPrepaid) {
                    proceed()
                } else {
                    showConfirmDialog()
                }
            }
        }
    }

    private fun proceed() {
        // convertToMixit is handed to the loading view as its action, and the next line then
        // starts the conversion directly.
        requireView().findViewById<LoadingView>(R.id.loadingView)
            .startLoading(ErrorViewStyle.BLUE, { convertToMixit() })
        convertToMixit()
    }

    private fun convertToMixit() {
        // The button is disabled before the request so repeated taps cannot start a second
        // conversion.
        this@ConvertMyCallPostpaidScreen.requireView().findViewById<Button>(R.id.proceedButton)?.isEnabled = false
        // The coroutine is bound to the view's lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resultStatus = viewModel.convertCustomer()
                when(resultStatus) {
                    is MixitStatus.Postpaid -> {
                        // The three strings become the title, subtitle and button text of the
                        // pending screen that receives this info.
                        val info = InfoScreenInfo(
                            title = getString(R.string.become_mixit_postpaid_summary_title),
                            subtitle = getString(R.string.become_mixit_postpaid_summary_subtitle),
                            buttonTitle = getString(R.string.become_mixit_postpaid_summary_button_text)
                        )
                        val directions = ConvertMyCallPostpaidScreenDirections.actionConvertMycallPostpaidScreenDestinationToPortingPendingScreenDestination(info)
                        Navigation.findNavController(mainView).navigate(directions)
                    }
                    is MixitStatus.Prepaid -> {
                        // The status is passed on so its token and credentials reach the
                        // onboarding result once the dialog closes.
                        showPrepaidToMixitSuccessDialog(resultStatus)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation from being shown or logged as a
                // conversion error.
                throw e
            } catch (throwable: Throwable) {
                // Both known ConvertCustomerError cases show a fixed message with no try-again
                // option. Any other error shows a title from prettyErrorTitle and uses the loading
                // view's default for showTryAgain.
                when (throwable) {
                    is ConvertCustomerError.ScopeValueNotSet -> {
                        this@ConvertMyCallPostpaidScreen.requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(getString(R.string.become_mixit_scope), "", showTryAgain = false)
                    }
                    is ConvertCustomerError.Failed -> {
                        this@ConvertMyCallPostpaidScreen.requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(getString(R.string.become_mixit_error), "", showTryAgain = false)
                    }
                    else -> {
                        val pretty = prettyErrorTitle(throwable)
                        this@ConvertMyCallPostpaidScreen.requireView().findViewById<LoadingView>(R.id.loadingView).completeWithError(pretty, "")
                    }
                }
                // Every error path is logged after it is shown to the user.
                Timber.w("Orderflow error: %s", throwable)
            }
        }
    }

    private fun showConfirmDialog() {
        // Without an attached context no dialog is shown, and nothing else happens.
        context?.let {
            val builder = AlertDialog.Builder(it,
                R.style.AlertDialog
            )

            builder.create().apply {
                setTitle(R.string.leave_invoice_payment)
                setMessage(getString(R.string.leave_invoice_payment_explanation))

                setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.accept_button_title)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The conversion starts only after the user accepts; the negative button just
                    // closes the dialog.
                    proceed()
                }
                setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel_txt)
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                show()
            }
        }
    }

    private fun showPrepaidToMixitSuccessDialog(mixitStatus: MixitStatus) {
        context?.let {
            val builder = AlertDialog.Builder(it,
                R.style.AlertDialog
            )

            builder.create().apply {
                setTitle(R.string.prepaid_mixit_success_title)
                // Because OK also dismisses, every way of closing this dialog ends onboarding
                // through showMainApp.
                setOnDismissListener {
                    showMainApp(mixitStatus)
                }
                setMessage(getString(R.string.prepaid_mixit_success_message))

                setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.ok_txt)
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                show()
            }
        }
    }

    private fun showMainApp(mixitStatus: MixitStatus) {
        // The token and credentials come from the conversion status returned by convertCustomer.
        val result = OnboardingResult(mixitStatus.token, mixitStatus.userCredentials, true)
        setIntentResultForOnboarding(result)
        // If the fragment has no activity, the result is still set but nothing is finished.
        activity?.let {
            it.finish()
        }
    }
}
