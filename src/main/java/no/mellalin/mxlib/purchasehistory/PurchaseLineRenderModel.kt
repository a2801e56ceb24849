/*
 * Wraps a single PurchaseHistory line as a CellPresentable without adding behaviour.
 */
package no.mellalin.mxlib.purchasehistory

class PurchaseLineRenderModel(val purchaseHistory: PurchaseHistory) : CellPresentable {

}
