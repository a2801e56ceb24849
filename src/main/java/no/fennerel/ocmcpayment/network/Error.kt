/*
 * Failure kinds delivered to callbacks. The leaf types are classes, so each is a fresh instance
 * and is matched with is.
 */
package no.fennerel.ocmcpayment.network

sealed class Error {
    class Unknown : Error()
    class NoContent : Error()
    class Accepted : Error()
    class PaymentRequired : Error()
    class UnknownStatus : Error()
    class PaymentFailed : Error()
    class AuthFailureOtpOrPassword : Error()
    class PaymentMethodNotSupported : Error()
}
