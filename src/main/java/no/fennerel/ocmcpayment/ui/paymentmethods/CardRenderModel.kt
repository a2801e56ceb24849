/*
 * Wraps a single Card so it can be handled as a CellPresentable.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

import no.fennerel.ocmcpayment.paymentservice.Card

class CardRenderModel(val card: Card) : CellPresentable
