/*
 * Wraps one purchase order as a CellPresentable model for receipt display.
 */
package no.mellalin.mxlib.purchasehistory

class PurchaseReceiptRenderModel(val order : PurchaseHistoryOrder) : CellPresentable {
}
