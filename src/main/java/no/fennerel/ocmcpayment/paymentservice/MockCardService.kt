/*
 * Stands in for a card backend with canned answers: each method ignores its arguments and reports
 * success from a block passed to Delayer.delay(2).
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmc.common.Delayer

class MockCardService : CardService {

    override fun addCard(recurring: Boolean, then: (ResponseResult<CardData>) -> Unit) {
        Delayer.delay(2) {
            then.invoke(ResponseResult.Success(CardData(mapOf<String,String>(),"",true,"")))
        }

    }

    override fun getCards(then: (ResponseResult<CardWrapper>) -> Unit) {
        // Three fixed cards with empty tickets; the last two share a title and differ only in
        // isRecurring, so both kinds appear in one list.
        val cards = listOf(
            Card("Visa 1234, 01/22", false, ""),
            Card("Mastercard 2345, 01/22", false, ""),
            Card("Mastercard 2345, 01/22", true, ""))

        Delayer.delay(2) {
            then.invoke(ResponseResult.Success(
                CardWrapper(
                    0,
                    cards
                )
            ))
        }
    }

    override fun deleteCard(ticket: String, then: (ResponseResult<Boolean>) -> Unit) {
        Delayer.delay(2) {
            then.invoke(ResponseResult.Success(true))
        }
    }
}
