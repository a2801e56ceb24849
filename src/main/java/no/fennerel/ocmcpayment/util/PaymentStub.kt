/*
 * Builds fixed payment responses from hardcoded values and fetches nothing. One call returns four
 * payment methods under a single order id, and three calls return completion responses for card,
 * balance and free payments. Each call creates new objects with the same content.
 */
package no.fennerel.ocmcpayment.util

import no.fennerel.ocmcpayment.models.CardType
import no.fennerel.ocmcpayment.models.PaymentData
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentMethodType
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.models.ThirdPartyType

object PaymentStub {

    fun initiatePaymentResponse(): PaymentMethodResponse {
        // The ids run from 0 to 3 in list order. Only the new-card entry has its boolean set to
        // true and carries a card type, VISA.
        val list = listOf(
            PaymentMethod(
                0,
                PaymentMethodType.SAVED_CARD,
                "**** 6646",
                "Utl: " + "10/22",
                false,
                null
            ),
            PaymentMethod(
                1,
                PaymentMethodType.VIPPS,
                "Vipps",
                null,
                false,
                null
            ),
            PaymentMethod(
                2,
                PaymentMethodType.BALANCE,
                "Saldo",
                "300 kr",
                false,
                null
            ),
            PaymentMethod(
                3,
                PaymentMethodType.NEW_CARD,
                "Nytt bankkort",
                null,
                true,
                CardType.VISA
            )
        )
        val paymentData = PaymentData("FakeOrderId", list)
        // This response is marked as needing additional steps and wraps all four methods.
        return PaymentMethodResponse(isAdditionalStepsRequired = true, paymentData = paymentData)
    }

    fun completePaymentResponseCardPayment(): PaymentResponse {
        // The card completion passes an empty map as rawData, while the balance and free
        // completions pass null.
        val data = mapOf<String,String>()
        // This completion has no url, type CARD_PAYMENT and isAdditionalStepsRequired true, which
        // are the values that set it apart from the other two completions.
        return PaymentResponse(
            url = null,
            rawData = data,
            type = ThirdPartyType.CARD_PAYMENT,
            isAdditionalStepsRequired = true)
    }

    /**
     * The balance and free completions are identical: both need no further step and have type UNKNOWN.
     */
    fun completePaymentResponseBalance(): PaymentResponse {
        return PaymentResponse(
            url = null,
            rawData = null,
            type = ThirdPartyType.UNKNOWN,
            isAdditionalStepsRequired = false)
    }


    fun completePaymentResponseFree(): PaymentResponse {
        return PaymentResponse(
            url = null,
            rawData = null,
            type = ThirdPartyType.UNKNOWN,
            isAdditionalStepsRequired = false)
    }

}
