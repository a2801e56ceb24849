/*
 * Lists the three kinds of purchase that a Purchase can record.
 */
package no.mellalin.mclib.main.cardinfo

enum class PurchaseType {
    balance, mixitCart, registerCard
}
