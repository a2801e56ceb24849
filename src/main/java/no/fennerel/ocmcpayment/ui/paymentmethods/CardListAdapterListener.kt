/*
 * Callbacks through which card list rows ask CardListActivity to delete or add a card.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

import no.fennerel.ocmcpayment.paymentservice.Card

interface CardListAdapterListener {
    fun tapDeleteCard(card: Card)
    fun tapAddCard(isRecurring: Boolean)
}
