/*
 * Holds two shared string keys, one for products and one for adding a card.
 */
package no.fennerel.ocmcpayment.util

object IntentResult {

    val PRODUCTS = "products"

    val ADD_CARD = "addCard"

}
