/*
 * Holds a purchase's amount, its kind and an optional transaction id.
 */
package no.mellalin.mclib.main.cardinfo

class Purchase(val sumOfPurchase : Int, val type: PurchaseType, val transactionId: String?)
