/*
 * Pairs payment data with an additional-steps-required flag.
 */
package no.fennerel.ocmcpayment.models

class PaymentMethodResponse(val isAdditionalStepsRequired: Boolean, val paymentData: PaymentData)
