package no.fennerel.ocmcpayment

/**
 * Holds the configuration of the payment in progress for the whole process. OCMCPayment sets it
 * before the payment activity starts; the screens and services read and replace it.
 */
class NewPaymentConfigurator private constructor() {

    var configuration: NewPaymentConfiguration? = null

    companion object {
        val shared = NewPaymentConfigurator()
    }
}
