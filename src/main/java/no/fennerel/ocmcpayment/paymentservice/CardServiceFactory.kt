/*
 * Each read of cardService builds a new MyCallCardService instance.
 */
package no.fennerel.ocmcpayment.paymentservice

object CardServiceFactory {
    val cardService: CardService
        get() {
            return MyCallCardService()
        }
}
