/*
 * Callbacks through which the payment method list reads the current selection and save-for-later
 * state, and reports the user's choices back.
 */
package no.fennerel.ocmcpayment.ui.initialpayment

import no.fennerel.ocmcpayment.models.PaymentMethod

interface PaymentMethodListener {
  fun selectedPaymentMethod(): PaymentMethod?
  fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
  fun onPaymentMethodSaveForLater(saveForLater: Boolean)
  fun isPaymentMethodSavedForLater(): Boolean
  fun isSaveForLaterForced(): Boolean
  fun onPaymentMethodSaveForLaterInfoTapped()
}
