/*
 * Groups a list of cards under an optional title and footer.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

import no.fennerel.ocmcpayment.paymentservice.Card

class CardSection(val title: String?, val footer: String?, val cards: List<Card>)
