/*
 * Defines card operations that report their result, success or failure, through the then callback
 * instead of a return value.
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.network.ResponseResult

interface CardService {
    fun addCard(recurring: Boolean, then: (ResponseResult<CardData>) -> Unit)
    fun getCards(then: (ResponseResult<CardWrapper>) -> Unit)
    fun deleteCard(ticket: String, then: (ResponseResult<Boolean>) -> Unit)
}
