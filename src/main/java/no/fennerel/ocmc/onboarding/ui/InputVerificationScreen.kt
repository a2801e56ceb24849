/*
 * Shows a summary of the user's onboarding data and commits the order when the proceed button is
 * tapped. onViewCreated wires the button, highlights the terms text and fills the fields from
 * viewModel.user. commitOrder disables the button, starts the loading view and then, in the view
 * lifecycle scope, maps the PurchaseResponse or OrderFlowError to one of three results: navigation
 * to nextTargetResId, an error message, or the payment flow. A payment result comes back through
 * onActivityResult, which navigates the same way as a direct success. onResume resets the loading
 * view and re-enables the button.
 */
package no.fennerel.ocmc.onboarding.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.mycall.terms.TermsActivity
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.orderflow.OrderFlowError
import no.fennerel.ocmc.onboarding.orderflow.OrderType
import no.fennerel.ocmc.onboarding.orderflow.PurchaseResponse
import no.fennerel.ocmcpayment.OCMCPayment
import no.fennerel.ocmcpayment.models.Receipt
import timber.log.Timber

/**
 * viewModel, mainView, nextTargetResId, defaultPhoneNumberCountryCode and hideKeyboard are used
 * here but not declared in this class.
 */
class InputVerificationScreen : InputScreen(R.layout.fragment_input_verification_screen) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Each tap commits the order; commitOrder disables this button first, so the order cannot
        // be sent again while one is in flight.
        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener {
            commitOrder()
        }

        configureTermsText()
        syncUiWithUserData()

        hideKeyboard(this)

    }

    /**
     * Copies each non-null user field into its TextView. Null fields leave the view untouched, and
     * the optional groups are only ever switched to VISIBLE here, never hidden.
     */
    private fun syncUiWithUserData() {
        // nationalIdNumber, emailAddress, phoneNumber and portingDate are read through .value, so
        // both the wrapper and its value must be non-null for the field to be shown.
        viewModel.user.nationalIdNumber?.value?.let { nationalIdNumber ->
            requireView().findViewById<TextView>(R.id.nationalIdNumberInput).text =
                nationalIdNumber
        }
        viewModel.user.simCardNumber?.let { simNumber ->
            requireView().findViewById<Group>(R.id.simGroup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.simNumberInput).text = simNumber
        }
        viewModel.user.firstName?.let { name ->
            requireView().findViewById<TextView>(R.id.firstNameInput).text = name
        }
        viewModel.user.lastName?.let { name ->
            requireView().findViewById<TextView>(R.id.lastNameInput).text = name
        }
        viewModel.user.emailAddress?.value?.let { email ->
            requireView().findViewById<TextView>(R.id.emailInput).text = email
        }
        // The language is shown from a string resource ID, so setText(resId) is used instead of
        // assigning text.
        viewModel.user.language?.textResId?.let { text ->
            requireView().findViewById<Group>(R.id.languageGroup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.languageInput).setText(text)
        }
        // PhoneNumberUtils uses defaultPhoneNumberCountryCode as the country for numbers written
        // without an international prefix.
        viewModel.user.phoneNumber?.value?.let { phoneNumber ->
            requireView().findViewById<TextView>(R.id.phoneNumberInput).text =
                PhoneNumberUtils.formatNumber(
                    phoneNumber,
                    defaultPhoneNumberCountryCode
                )
        }
        // The raw porting date string is shown as stored; infoForType later parses the same string
        // with the Norwegian pattern.
        viewModel.user.portingDate?.value?.let { date ->
            requireView().findViewById<Group>(R.id.portingDateGroup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.portingDateInput).text = date
        }

        viewModel.user.promoCode?.let { promoCode ->
            requireView().findViewById<Group>(R.id.promoGroup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.promoInput).text = promoCode
        }

    }

    private fun commitOrder() {
        requireView().findViewById<Button>(R.id.proceedButton).isEnabled = false

        requireView().findViewById<LoadingView>(R.id.loadingView).let { loadingView ->
            loadingView.startLoading(ErrorViewStyle.BLUE, {
                requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                requireView().findViewById<Button>(R.id.proceedButton).isEnabled = true
            })
        }

        // This scope is cancelled when the fragment's view is destroyed, which is why
        // CancellationException is rethrown below and not shown as an error.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = viewModel.acceptAndCommitOrder()

                // A null result is handled the same way as Pending: the generic error message is
                // shown and the user stays on this screen.
                when (result) {
                    is PurchaseResponse.Success -> {
                        requireView().findViewById<LoadingView>(R.id.loadingView).complete()
                        val args = bundleOf("info" to infoForType())

                        val navOptions = NavOptions.Builder().apply {
                            // Pops back to and including register_screen_destination, so pressing
                            // back on the next screen does not return into the registration flow.
                            setPopUpTo(R.id.register_screen_destination, true)
                        }.build()
                        Navigation.findNavController(mainView)
                            .navigate(nextTargetResId, args, navOptions)
                    }
                    is PurchaseResponse.Pending -> {
                        requireView().findViewById<LoadingView>(R.id.loadingView)
                            .completeWithError(R.string.error_unspecified_error_message)
                    }
                    is PurchaseResponse.RequiresPayment -> {
                        // The loading view is left running here; it is completed in
                        // onActivityResult once payment succeeds, or in onResume.
                        openPaymentModule(result.purchaseOrderId.toInt())
                    }
                    null -> requireView().findViewById<LoadingView>(R.id.loadingView)
                        .completeWithError(R.string.error_unspecified_error_message)
                }

                // Runs after every branch of the when, including the error outcomes.
                Timber.d("result: %s", result)

            } catch (e: OrderFlowError) {

                // Known order errors get a specific message from prettyOrderFlowError instead of
                // the generic one.
                requireView().findViewById<LoadingView>(R.id.loadingView)
                    .completeWithError(prettyOrderFlowError(e))

            } catch (e: CancellationException) {
                // Rethrown so that the Throwable catch below does not swallow coroutine
                // cancellation.
                throw e
            } catch (throwable: Throwable) {

                // Any other failure gets the generic message and is logged with its stack trace.
                requireView().findViewById<LoadingView>(R.id.loadingView)
                    .completeWithError(R.string.error_unspecified_error_message)
                Timber.e(throwable)
            }
        }

    }

    /**
     * Also runs when returning from the payment module or TermsActivity, so an unfinished loading
     * state is cleared and the button becomes usable again.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<LoadingView>(R.id.loadingView).complete()
        requireView().findViewById<Button>(R.id.proceedButton).isEnabled = true
    }

    /**
     * The when has no else branch, so adding a new OrderFlowError subtype requires a new branch
     * here before the code compiles.
     */
    @StringRes
    private fun prettyOrderFlowError(error: OrderFlowError): Int {
        return when (error) {
            is OrderFlowError.DsfFailed -> {
                // The same DsfFailed error reads differently for NOT_ACTIVATED orders, which use
                // the start-package registration text.
                if (viewModel.getOrderType() == OrderType.NOT_ACTIVATED) {
                    R.string.register_start_package_error_dsf_fail
                } else {
                    R.string.create_purchase_order_error_dsf_failed
                }
            }
            is OrderFlowError.General -> {
                R.string.register_start_package_error_general
            }
            is OrderFlowError.Failed -> {
                R.string.create_purchase_order_error_failed
            }
            is OrderFlowError.ExperianFailed -> {
                R.string.create_purchase_order_error_experian_failed
            }
            is OrderFlowError.DuplicateOrder -> {
                R.string.create_purchase_order_error_duplicate_order
            }
            is OrderFlowError.Duplicate -> {
                R.string.create_purchase_order_error_duplicate
            }
            is OrderFlowError.CheckOrderFailed -> {
                R.string.create_purchase_order_error_failed_unhandled
            }
            is OrderFlowError.NoAddress -> {
                R.string.create_purchase_order_error_no_address
            }
        }
    }


    /**
     * The purchase order ID is narrowed to Int because startPaymentForPurchaseOrderId takes an
     * Int.
     */
    private fun openPaymentModule(purchaseOrderId: Int) {
        // Payment starts only when a phone number is set. The fragment is passed so that the
        // result is delivered to onActivityResult below.
        viewModel.user.phoneNumber?.value?.let { phoneNumber ->
            OCMCPayment.startPaymentForPurchaseOrderId(
                activity,
                this,
                purchaseOrderId,
                phoneNumber
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 1 navigates; any other result leaves the screen as it
        // is, and onResume then resets the loading view.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val receipt = data?.getParcelableExtra<Receipt>(no.fennerel.ocmcpayment.util.IntentResult.PRODUCTS)

            requireView().findViewById<LoadingView>(R.id.loadingView).complete()
            // Uses the same pop-up and info arguments as the direct Success path in commitOrder.
            val navOptions = NavOptions.Builder().apply {
                setPopUpTo(R.id.register_screen_destination, true)
            }.build()
            val args = bundleOf("info" to infoForType())
            Navigation.findNavController(mainView)
                .navigate(nextTargetResId, args, navOptions)

        }
    }

    /**
     * Returns null when the order type is null, or for PORTING when the porting date is missing or
     * fails to parse; the next screen then receives null as "info".
     */
    private fun infoForType(): InfoScreenInfo? {
        return viewModel.getOrderType()?.let {
            when (it) {
                OrderType.NEW_NUMBER -> {
                    InfoScreenInfo(
                        getString(R.string.welcome_to_mixit),
                        getString(R.string.newnumber_summary_subtitle),
                        getString(R.string.learn_more_about_mixit)
                    )
                }
                OrderType.PORTING -> {
                    viewModel.user.portingDate?.let { portingDate ->
                        try {
                            // Parsing is not lenient, so a date such as month 13 throws
                            // ParseException instead of rolling over into the next year.
                            val dateFormat =
                                SimpleDateFormat(DateHelper.norwegianStandardPattern).apply {
                                    isLenient = false
                                }
                            val formattedDate =
                                DateHelper.formattedDateString(dateFormat.parse(portingDate.value))
                            InfoScreenInfo(
                                getString(R.string.welcome_to_mixit),
                                getString(R.string.porting_summary_subtitle, formattedDate),
                                getString(R.string.learn_more_about_mixit)
                            )
                        } catch (e: ParseException) {
                            // An unparseable porting date yields no info, so the next screen gets
                            // null instead of the app crashing.
                            null
                        }
                    }
                }
                OrderType.NOT_ACTIVATED -> {
                    InfoScreenInfo(
                        getString(R.string.welcome_to_mixit),
                        getString(R.string.activatesim_summary_subtitle),
                        getString(R.string.learn_more_about_mixit)
                    )
                }
            }
        }
    }

    /**
     * Colours the terms and conditions phrases inside the full sentence and opens TermsActivity on
     * tap.
     */
    private fun configureTermsText() {
        val termsText = getString(R.string.terms_txt)
        val termsAndConditionsText = getString(R.string.conditions_txt)
        val fullText = getString(R.string.terms_conditions_txt_register)
        val termsAndConditionsString = SpannableString(fullText)

        val color = ContextCompat.getColor(
            requireActivity(),
            no.fennerel.ocmc.mycall.R.color.terms_highlight
        )

        // indexOf returns -1 when the phrase is not in the sentence, for example in a translation
        // that words it differently. The span is then skipped and the text shows without
        // highlighting. If "terms" starts at index 7, the span covers 7 to 12.
        val termsTextStartIndex = fullText.indexOf(termsText)
        if (termsTextStartIndex > -1) {
            termsAndConditionsString.setSpan(
                ForegroundColorSpan(color),
                termsTextStartIndex,
                termsTextStartIndex + termsText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Only the first occurrence of each phrase is highlighted.
        val termsAndConditionsTextStartIndex = fullText.indexOf(termsAndConditionsText)
        if (termsAndConditionsTextStartIndex > -1) {
            termsAndConditionsString.setSpan(
                ForegroundColorSpan(color),
                termsAndConditionsTextStartIndex,
                termsAndConditionsTextStartIndex + termsAndConditionsText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        requireView().findViewById<TextView>(R.id.termsConditionsTextView).setText(
            termsAndConditionsString,
            TextView.BufferType.SPANNABLE
        )

        // The whole TextView is clickable, not only the highlighted phrases.
        requireView().findViewById<TextView>(R.id.termsConditionsTextView).setOnClickListener {
            startActivity(Intent(requireActivity(), TermsActivity::class.java))
        }
    }


}
